/*
 * Helpers that always throw UnsupportedOperationException for local property references; both
 * return Nothing.
 */
@file:JvmName("LocalPropertyRefs")

package app.live

fun notSupportedForLocalProperty(): Nothing {
    notSupported()
}

fun notSupported(): Nothing {
    throw UnsupportedOperationException("Not supported for local property reference.")
}
