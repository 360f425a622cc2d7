/*
 * Mutable pair of ints with value equality on both fields.
 */
package app.live;

public final class IntPair {
    public int low;
    public int high;

    public final boolean equals(Object other) {
        if (other instanceof IntPair) {
            IntPair intPair = (IntPair) other;
            if (this.low == intPair.low && this.high == intPair.high) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Example: low 1 and high 2 give 32715. Equal pairs always hash alike.
        return this.low * 32713 + this.high;
    }

    public final String toString() {
        // The two numbers are joined with no separator, so (1, 23) and (12, 3) both print as 123.
        return this.low + "" + this.high;
    }

    public final int getLow() {
        return this.low;
    }

    public final int getHigh() {
        return this.high;
    }
}
