package app.live

/**
 * An iterator over a sequence of values of type `Char`.
 */
internal class CharArrayIterator(private val array: CharArray) : CharIterator() {
    private var position = 0
    override fun hasNext(): Boolean = position < array.size

    override fun nextChar(): Char {
        try {
            return array[position++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so position stays at array.size after the failed call.
            position--
            throw NoSuchElementException(e.message)
        }
    }
}
