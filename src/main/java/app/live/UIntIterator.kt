package app.live

@ExperimentalUnsignedTypes
internal abstract class UIntIterator : Iterator<UInt> {
    /**
     * Final so that every element comes from nextUInt; subclasses override only that.
     */
    override final operator fun next(): UInt = nextUInt()

    /** Returns the next element in the iteration as an [UInt]. */
    abstract fun nextUInt(): UInt
}
