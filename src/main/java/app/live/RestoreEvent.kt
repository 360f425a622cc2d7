package app.live

/**
 * Sticky EventBus event that re-arms a room game (the wheel or the egg) after a draw failed or its
 * result dialog was closed.
 */
class RestoreEvent
