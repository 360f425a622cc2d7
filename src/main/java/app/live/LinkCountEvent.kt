package app.live

/**
 * EventBus event: the number of pending link-mic applications in room roomNo, shown as a badge on
 * the broadcaster panel.
 */
class LinkCountEvent(val roomNo: Int, val count: Int)
