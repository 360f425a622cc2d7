package app.live

/**
 * Wraps the standard array iterator, which visits elements in index order.
 */
object ArrayIterators {

    /**
     * Returns an [Iterator] over the elements of this object array.
     */
    fun <T> iterator(array: Array<out T>): Iterator<T> = array.iterator()
}
