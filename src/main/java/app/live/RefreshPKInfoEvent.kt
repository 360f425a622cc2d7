package app.live

/**
 * EventBus event asking the PK screen to request the current PK info again.
 */
class RefreshPKInfoEvent
