/*
 * Holds bar-width tables and guard patterns for UPC/EAN reading, and computes and verifies the
 * standard check digit.
 */
package app.live;

import com.google.zxing.FormatException;

public abstract class UpcEanChecksum extends OneDReader {
    public static final int[][] PATTERNS_A = new int[][]{
            {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
            {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};
    public static final int[][] PATTERNS_B;
    public static final int[] GUARD_3 = new int[]{1, 1, 1};
    public static final int[] GUARD_5 = new int[]{1, 1, 1, 1, 1};
    public static final int[] GUARD_6 = new int[]{1, 1, 1, 1, 1, 1};

    static {
        // First ten entries are copied as they are, the next ten are their mirrored forms
        PATTERNS_B = new int[20][];
        System.arraycopy(PATTERNS_A, 0, PATTERNS_B, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] iArr = PATTERNS_A[i - 10];
            int[] iArr2 = new int[iArr.length];
            for (int i2 = 0; i2 < iArr.length; i2++) {
                // Reversed copy, so {3, 2, 1, 1} becomes {1, 1, 2, 3}.
                iArr2[i2] = iArr[(iArr.length - i2) - 1];
            }
            PATTERNS_B[i] = iArr2;
        }
    }

    public static boolean isValid(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }
        // The final character is compared, as the check digit, against the checksum of all
        // characters before it; an empty string is invalid.
        return calculateChecksum(s.subSequence(0, length - 1)) == Character.digit(s.charAt(length - 1), 10);
    }

    public static int calculateChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        int i = 0;
        // Digits at even distance from the right end, starting with the last, are weighted by 3
        // and the rest by 1; any non-digit throws FormatException.
        for (int i2 = length - 1; i2 >= 0; i2 -= 2) {
            int charAt = s.charAt(i2) - 48;
            if (charAt < 0 || charAt > 9) {
                throw FormatException.getFormatInstance();
            }
            i += charAt;
        }
        i *= 3;
        for (length -= 2; length >= 0; length -= 2) {
            int charAt = s.charAt(length) - 48;
            if (charAt < 0 || charAt > 9) {
                throw FormatException.getFormatInstance();
            }
            i += charAt;
        }
        // For 12345: (5+3+1)*3 + (4+2) = 33, and (1000-33) % 10 = 7, so 123457 is valid.
        return (1000 - i) % 10;
    }
}
