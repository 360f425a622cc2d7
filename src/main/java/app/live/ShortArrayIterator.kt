/*
 * Iterates a ShortArray in order, and throws NoSuchElementException once it is used up.
 */
package app.live

class ShortArrayIterator(private val array: ShortArray) : ShortIterator() {
    private var index = 0
    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun nextShort(): Short {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so a failed call leaves the index where it was.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
