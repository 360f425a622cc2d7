package app.live

object SessionIdHolder {
    /**
     * Captures the shared item type counter (nextItemTypeId) once at object initialization, then increments it.
     */
    val sessionId = nextItemTypeId++
}
