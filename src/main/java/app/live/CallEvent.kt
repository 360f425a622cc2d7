package app.live

/** A square voice-call state change, posted on EventBus (e.g. 4: calling screen minimised, 11: incoming call ended). */
class CallEvent(val type: Int)
