package app.live

/**
 * EventBus event posted once the RTM channel (the room number as text) has been joined.
 */
data class LiveRoomJoinedEvent(val value: String)
