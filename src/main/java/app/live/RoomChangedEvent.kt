package app.live

/**
 * EventBus event posted when a room's link-mic applying list changes: roomNo is the room and
 * applyingCount the number of applicants now waiting (placeholder rows not counted).
 */
class RoomChangedEvent(val roomNo: Int, val applyingCount: Int)
