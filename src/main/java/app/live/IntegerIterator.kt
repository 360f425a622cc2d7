/*
 * Iterator whose subclasses implement only nextInt; next is final and returns it.
 */
package app.live

abstract class IntegerIterator : Iterator<Int> {
    final override fun next(): Int = nextInt()

    abstract fun nextInt(): Int

}
