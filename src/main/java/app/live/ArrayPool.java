package app.live;

public class ArrayPool {
    public static final int[] byteSizes = {8000, 8000, 2000, 2000}, charSizes = {4000, 4000, 200, 200};
    public final byte[][] bytePool;
    public final char[][] charPool;

    /**
     * Creates a new ArrayPool.
     */
    public ArrayPool() {
        this(4, 4);
    }

    public int charSizeOf(final int i) {
        return charSizes[i];
    }

    public int byteSizeOf(final int i) {
        return byteSizes[i];
    }

    /**
     * Takes a byte array.  If available, an array from the pool is returned.  Otherwise, a new array
     * is allocated.
     *
     * @param cSize The array's type
     */
    public final byte[] takeBytes(final int cSize) {
        return takeBytesAtLeast(cSize, 0);
    }

    /**
     * Allocates a new byte array of the given size.
     *
     * @param eSize The array's size
     */
    public byte[] allocateBytes(final int eSize) {
        return new byte[eSize];
    }

    /**
     * Takes a char array.  If available, an array from the pool is returned.  Otherwise, a new array
     * is allocated.
     *
     * @param eSize The array's type
     */
    public final char[] takeChars(final int eSize) {
        return takeCharsAtLeast(eSize, 0);
    }

    /**
     * Allocates a new char array of the given size.
     *
     * @param eSize The array's size
     */
    public char[] allocateChars(final int eSize) {
        return new char[eSize];
    }

    /**
     * Creates a new ArrayPool.
     */
    public ArrayPool(final int byteCount, final int charCount) {
        bytePool = new byte[byteCount][];
        charPool = new char[charCount][];
    }

    /**
     * Takes an array of a certain type, at least a given size.  If available, an array from the pool
     * is used.  Otherwise, a new array is allocated.
     *
     * @param cSize        The array's type.
     * @param minCapacity The minimum size of the array returned.
     */
    public byte[] takeBytesAtLeast(final int cSize, int minCapacity) {
        byte[] tArr;
        int size = byteSizeOf(cSize);

        if (minCapacity < size)
            minCapacity = size;

        tArr = bytePool[cSize];
        if (tArr != null && tArr.length >= minCapacity)
            bytePool[cSize] = null;
        else
            tArr = allocateBytes(minCapacity);

        return tArr;
    }

    /**
     * Takes an array of a certain type, at least a given size.  If available, an array from the pool
     * is used.  Otherwise, a new array is allocated.
     *
     * @param eSize        The array's type.
     * @param minCapacity The minimum size of the array returned.
     */
    public char[] takeCharsAtLeast(final int eSize, int minCapacity) {
        char[] tArr;
        int size = charSizeOf(eSize);

        if (minCapacity < size)
            minCapacity = size;

        tArr = charPool[eSize];
        if (tArr != null && tArr.length >= minCapacity)
            charPool[eSize] = null;
        else
            tArr = allocateChars(minCapacity);

        return tArr;
    }

    /**
     * Places a byte array back in the pool.
     *
     * @param cSize The type of the array.
     * @param array The array.
     */
    public void releaseBytes(final int cSize, final byte[] array) {
        bytePool[cSize] = array;
    }

    /**
     * Places a char array back in the pool.
     *
     * @param eSize The type of the array.
     * @param array The array.
     */
    public void releaseChars(final int eSize, final char[] array) {
        charPool[eSize] = array;
    }
}
