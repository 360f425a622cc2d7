package app.live

import java.util.NoSuchElementException

/** An [Iterator] over a sequence of values of type `Long`. */
public class LongArrayIterator(
    private val array: LongArray
) : LongIterator() {
    private var index = 0

    override fun hasNext() = index < array.size

    /**
     * Returns the next element in the array and moves the cursor ahead by one position.
     */
    override fun nextLong(): Long {
        // On overrun the index steps back to array.size, so hasNext keeps returning false.
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
