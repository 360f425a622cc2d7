package app.live

object SessionIdHolder {
    /**
     * Captures nextSessionId once at object initialization, then increments it.
     */
    val sessionId = nextSessionId++
}
