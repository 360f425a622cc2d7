/*
 * Iterates a ByteArray as unsigned bytes, converting each as it is read, so -1 comes out as 255;
 * calling next past the end throws NoSuchElementException carrying the index.
 */
package app.live

internal object UByteArray {
    fun iterator(array: ByteArray): Iterator<UByte> {
        return UByteArrayIterator(array)
    }

    private class UByteArrayIterator(private val array: ByteArray) : Iterator<UByte> {
        var index: Int = 0
        override fun hasNext() = index < array.size
        override fun next(): UByte {
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].toUByte()
        }
    }
}
