/*
 * Immutable event value carrying one channel string; equality compares that channel.
 */
package app.live

data class LiveRoomJoinedSuccessEvent(
        val channel: String
)
