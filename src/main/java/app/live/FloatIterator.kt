package app.live

/**
 * An iterator over a sequence of values of type `Float`.
 */
public abstract class FloatIterator : Iterator<Float> {
    /**
     * This is final, so subclasses implement only nextFloat. next() returns a boxed value.
     */
    override final fun next() = nextFloat()

    /** Returns the next value in the sequence without boxing. */
    public abstract fun nextFloat(): Float
}
