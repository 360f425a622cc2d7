package app.live

/** A square voice-match state change, posted on EventBus (12: matching stopped). */
class MatchEvent(val code: Int)
