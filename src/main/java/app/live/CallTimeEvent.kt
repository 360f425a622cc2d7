package app.live

/** The elapsed seconds of a square voice call, posted when the calling screen closes. */
class CallTimeEvent(val seconds: Int)
