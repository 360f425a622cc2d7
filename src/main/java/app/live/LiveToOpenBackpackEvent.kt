/*
 * Immutable event holding one tabIndex; equal events share the same index.
 */
package app.live

data class LiveToOpenBackpackEvent(val tabIndex: Int)
