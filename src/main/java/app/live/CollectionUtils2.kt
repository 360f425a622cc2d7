/*
 * Wraps two standard-library calls: building an immutable one-element list, and copying an array
 * into one whose runtime type is Object[].
 */
package app.live

import java.util.Arrays
import java.util.Collections

/**
 * Helpers for creating lists and copying arrays.
 */
internal object CollectionUtils2 {

    public fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)

    /**
     * The same array is returned only when it is varargs and already an Array<Any?> at runtime; a
     * String array, for example, is always copied.
     */
    public inline fun <T> copyToArrayOfAny(array: Array<T>, isVarargs: Boolean): Array<Any?> =
            if (!isVarargs || array.javaClass != Array<Any?>::class.java)
                Arrays.copyOf(array, array.size, Array<Any?>::class.java)
            else
                array as Array<Any?>
}
