/*
 * Provides a one-pass iterator over an IntArray that reads the array in place, in index order.
 */
package app.live

/**
 * 对[IntArray]数组的无符号封装。
 */
class UnsignedIntArray {
    companion object {
        fun iteratorOf(array: IntArray): Iterator<Int> {
            return object : Iterator<Int> {
                var index = 0

                override fun hasNext(): Boolean {
                    return index < array.size
                }

                /**
                 * Past the end it throws NoSuchElementException carrying the index, and leaves
                 * index unchanged.
                 */
                override fun next(): Int {
                    val currentIndex = index
                    if (currentIndex >= array.size) throw NoSuchElementException(index.toString())
                    index += 1
                    return array[currentIndex]
                }
            }
        }
    }
}
