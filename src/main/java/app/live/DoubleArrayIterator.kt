/*
 * Walks a DoubleArray in order as a primitive DoubleIterator, starting at index 0.
 */
package app.live

import java.util.NoSuchElementException

class DoubleArrayIterator(private val array: DoubleArray) : DoubleIterator() {
    var index = 0
    override fun hasNext() = index < array.size

    override fun nextDouble(): Double {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the post-increment so index stays at array.size after an exhausted call.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
