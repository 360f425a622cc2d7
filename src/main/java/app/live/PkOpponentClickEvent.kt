package app.live

/**
 * EventBus event posted when the streamer taps the PK opponent's video.
 */
class PkOpponentClickEvent
