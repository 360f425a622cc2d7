package app.live

/** EventBus event: the screens that listen for it close themselves. */
class FinishActivityEvent
