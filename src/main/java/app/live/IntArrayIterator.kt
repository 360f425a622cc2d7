/*
 * Walks an IntArray's values in order and turns a read past the end into NoSuchElementException.
 */
package app.live

import java.util.NoSuchElementException

class IntArrayIterator(private val array: IntArray) : IntIterator() {
    private var position: Int = 0

    override fun hasNext(): Boolean = position < array.size

    override fun nextInt(): Int {
        try {
            return array[position++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // The post-increment already moved past the end, so this puts position back at
            // array.size and hasNext stays false.
            position -= 1
            throw NoSuchElementException(e.message)
        }
    }
}
