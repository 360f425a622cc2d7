/*
 * Iterates a FloatArray by index without boxing the values.
 */
package app.live

class FloatArrayIterator(val array: FloatArray) : FloatIterator() {
    var index = 0
    override fun hasNext() = index < array.size
    override fun nextFloat(): Float {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the failed increment, so that later calls keep seeing the same end position.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
