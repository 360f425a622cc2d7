package app.live

/**
 * EventBus event posted when the follow guide closes; the guide chain then moves on to the fan-club
 * guide.
 */
class LiveGuideClosedEvent
