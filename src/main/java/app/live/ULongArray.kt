/*
 * Inline class exposing a LongArray as a read-only Collection of ULong. Each value is converted
 * with toLong or toULong, which keeps the same bits.
 */
package app.live

import java.util.NoSuchElementException

inline class ULongArray @PublishedApi internal constructor(@PublishedApi internal val storage: LongArray) : Collection<ULong> {

    /** Returns the number of elements in this array. */
    override val size: Int get() = storage.size

    override fun iterator(): Iterator<ULong> = LongArrayIterator(storage)



    override fun isEmpty(): Boolean = storage.isEmpty()

    /**
     * Matching compares the stored Long bits, so ULong.MAX_VALUE matches a stored -1L.
     */
    override fun contains(element: ULong): Boolean = storage.contains(element.toLong())

    override fun containsAll(elements: Collection<ULong>): Boolean = elements.all { storage.contains(it.toLong()) }


    class LongArrayIterator(private val array: LongArray):Iterator<ULong>{
         var index = 0

        override fun hasNext(): Boolean {
            return index < array.size
        }

        /**
         * Throws NoSuchElementException carrying the index once the array is exhausted.
         */
        override fun next(): ULong {
            val index = index
            if (index >= array.size) throw NoSuchElementException(index.toString())
            this.index = index + 1
            return array[index].toULong()
        }
    }


}
