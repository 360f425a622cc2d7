/*
 * Copies a collection's elements into an array, using the reported size only as a first guess:
 * both functions fill from the iterator, grow the array when elements keep coming and trim it when
 * they stop early.
 */
package app.live

private val EMPTY = arrayOfNulls<Any>(0)

// Upper bound for the size of a grown result array
private const val MAX_SIZE = Int.MAX_VALUE - 2

/**
 * Returns the shared EMPTY array when size is zero or the iterator is empty from the start.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // More elements than reported by size: grow by half
                    var newSize = (i * 3 + 1) ushr 1
                    // For i = 10 the new size is 31 ushr 1 = 15; if i * 3 + 1 wraps so that
                    // newSize is not above i, it is capped at MAX_SIZE, or OutOfMemoryError is
                    // thrown once i has reached that.
                    if (newSize <= i) {
                        if (i >= MAX_SIZE) throw OutOfMemoryError()
                        newSize = MAX_SIZE
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than size arrived, so the copy is trimmed to i.
                    return result.copyOf(i)
                }
            }
        }
    }
    return EMPTY
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // A caller's array big enough for size is filled in place; otherwise reflection makes
            // a new array of its component type.
            var result =
                if (size <= array.size) array
                else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // More elements than reported by size: grow by half
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= MAX_SIZE) throw OutOfMemoryError()
                        newSize = MAX_SIZE
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // Mark the end of the elements in the caller's array
                        array[i] = null
                        return array
                    }
                    return result.copyOf(i)
                }
            }
        }
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
