/*
 * Hands back one result of type T, which may be null.
 */
package common

interface OnCompletedListener<T> {
    fun onResult(value: T?)
}
