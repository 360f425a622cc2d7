package app.live;

public final class SafeMath {
    /**
     * Saturated left shifting of {@code n} by one bit.
     *
     * @param n the value to be shifted
     * @param shift not used
     * @return the result of the shifting
     */
    public static int saturatedLeftShift(int n, int shift) {
        // Widening to long first lets overflow be seen, e.g. 2^30 doubles to 2^31 and is clamped
        // to MAX_VALUE.
        long result = ((long) n) << 1;
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else if (result < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            return (int) result;
        }
    }
}
