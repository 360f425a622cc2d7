/*
 * Copies length bytes from start into a new array of exactly that size; out-of-range bounds make
 * System.arraycopy throw.
 */
package app.live;

public final class ByteArrayCopier implements ByteCopier {

    @Override
    public final byte[] copyRange(byte[] source, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        return result;
    }
}
