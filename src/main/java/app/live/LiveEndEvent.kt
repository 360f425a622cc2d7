package app.live

/**
 * Carries only a room number and is visible inside this module only.
 */
internal data class LiveEndEvent(val roomNo: Int)
