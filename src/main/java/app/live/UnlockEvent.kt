package app.live

/** Asks to unlock private content by paying: type 0 is the private album, any other the private accounts. */
class UnlockEvent(val type: Int)
