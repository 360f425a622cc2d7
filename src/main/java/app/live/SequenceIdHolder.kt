package app.live

object SequenceIdHolder {

    /**
     * Read once when the object initializes, then the shared item type counter is advanced past it, so this value
     * stays fixed.
     */
    val sequenceId: Int = nextItemTypeId.also {
        nextItemTypeId = it + 1
    }
}
