/*
 * Orders values that may be null with null first: (null, 5) gives -1 and (null, null) gives 0.
 */
package app.live

internal object ComparableUtils {
    public fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int =
            if (a === b) 0
            else if (a == null) -1
            else if (b == null) 1
            else (a as Comparable<T>).compareTo(b)
}
