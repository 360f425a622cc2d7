package app.live

/**
 * With out T, a ValueProvider<Int> can stand where a ValueProvider<Any> is expected.
 */
interface ValueProvider<out T> {
    val value: T
}
