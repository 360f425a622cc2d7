package app.live

/**
 * Kinds of square voice call kept in CallInfoB.mCallType (-1 there means no call). CALL: this side
 * matched and calls the peer; MATCH: this side matched and waits for the peer's call; VOICE: this
 * side answered an incoming call. TYPE_CALL is the calling screen's extra for a call this side made.
 */
object CallTypes {
    const val CALL = 0
    const val MATCH = 1
    const val VOICE = 2
    const val TYPE_CALL = CALL
}
