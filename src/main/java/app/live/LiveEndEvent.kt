package app.live

/**
 * Carries only a room number.
 */
data class LiveEndEvent(val roomNo: Int)
