package app.live

object PrivateInviteViewType {

    /**
     * Read once when the object initializes, then the shared item type counter is advanced past it, so this value
     * stays fixed.
     */
    val id: Int = nextItemTypeId.also {
        nextItemTypeId = it + 1
    }
}
