package app.live

public abstract class ShortIterator2 : Iterator<UShort> {
    /**
     * The signed short is converted by bit pattern, so -1 becomes 65535.
     */
    override final fun next(): UShort {
        return nextShort().toUShort()
    }

    /** Returns the next element in the iteration without boxing. */
    public abstract fun nextShort(): Short
}
