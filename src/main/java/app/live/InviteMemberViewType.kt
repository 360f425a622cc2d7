package app.live

object InviteMemberViewType {
    /**
     * Captures the shared item type counter (nextItemTypeId) once at object initialization, then increments it.
     */
    val id = nextItemTypeId++
}
