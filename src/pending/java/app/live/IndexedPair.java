package app.live;

/**
 * Holds a pair of values with an index.
 */
public final class IndexedPair {
    public MeasureBase first;

    public MeasureBase second;

    public int         index;

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Prints as first/second/index, e.g. "a/b/3".
        return first + "/" + second + "/" + index;
    }
}
