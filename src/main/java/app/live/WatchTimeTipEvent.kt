package app.live

/**
 * EventBus event posted when the user leaves a room before the watch mission's time is reached;
 * the room's task fragment answers it with the watch-reward tip.
 */
class WatchTimeTipEvent
