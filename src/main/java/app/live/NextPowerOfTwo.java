/*
 * Rounds an int up to a power of two: 5 gives 8, and 8 stays 8.
 */
package app.live;

public final class NextPowerOfTwo {

    public static int nextPowerOfTwo(int value) {
        value = Integer.numberOfLeadingZeros(value - 1);
        return 1 << 32 - value;
    }
}
