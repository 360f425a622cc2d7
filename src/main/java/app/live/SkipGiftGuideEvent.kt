package app.live

/**
 * EventBus event posted when the guided gift could not be loaded; the room's guide chain then
 * skips the gift guide from now on.
 */
class SkipGiftGuideEvent
