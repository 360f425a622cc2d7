package app.live

/**
 * An iterator over a sequence of [ULong] values.
 */
public abstract class LongIterator2 : Iterator<ULong> {
    /**
     * Because next is final, subclasses implement only nextLong.
     */
    override final fun next(): ULong = nextLong()

    /** Returns the next value in the sequence without boxing. */
    public abstract fun nextLong(): ULong
}
