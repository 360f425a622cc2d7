package app.live

/**
 * next() is final and delegates to nextLong(), so subclasses implement only nextLong().
 */
public abstract class LongIterator : Iterator<Long> {
    /**
     * Returns the next element in the iteration as a primitive [Long] value.
     */
    public abstract fun nextLong(): Long

    /**
     * Returns the next element in the iteration.
     */
    public override final fun next(): Long = nextLong()
}
