package app.live

object SequenceIdHolder {

    /**
     * Read once when the object initializes, then SequenceId is advanced past it, so this value
     * stays fixed.
     */
    val sequenceId: Int = SequenceId.getNextValue().also {
        SequenceId.setNextValue(it + 1)
    }
}
