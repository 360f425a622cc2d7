package app.live

/**
 * An iterator over a sequence of byte values.
 */
public abstract class ByteIterator : Iterator<Byte> {
    /**
     * Because next is final, subclasses implement only nextByte.
     */
    override final fun next() = nextByte()

    /** Returns the next byte in the sequence. */
    public abstract fun nextByte(): Byte
}
