/*
 * Declares one mutable internal top-level Long for the module, initialized to zero.
 */
package app.live

internal var sharedLong: Long = 0L
