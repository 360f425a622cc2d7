/*
 * Wraps the Kotlin lazy() builder behind a static call that Java code can reach.
 */
package app.live

object LazyFactory {

    @JvmStatic
    fun <T> lazyOf(initializer: () -> T): Lazy<T> {
        return lazy(initializer)
    }
}
