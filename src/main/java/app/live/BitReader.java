/*
 * Reads bit fields from a ByteBuffer, most significant bit first, by tracking a bit offset from
 * the starting position and moving the buffer position past each byte touched.
 */
package app.live;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BitReader {
    public int startPosition;
    public int bitOffset;
    public ByteBuffer buffer;

    /**
     * @param buffer bytes to read
     */
    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
        this.startPosition = buffer.position();
    }

    /**
     * @return the next bit
     */
    public boolean readBoolean() {
        return readBits(1) == 1;
    }

    public int bitsLeft() {
        return 8 * (buffer.limit() - startPosition) - bitOffset;
    }

    public int readBits(int bitCount) {
        int ret;
        int b = buffer.get(startPosition + bitOffset / 8);
        if (b < 0) {
            b += 256;
        }
        int left = 8 - bitOffset % 8;
        if (bitCount <= left) {
            ret = b << bitOffset % 8;
            ret = ret & 0xff;
            // Shifting left and masking drops the bits already read, and the right shift drops the
            // bits after the field. Example: offset 3, count 4 and byte 10110110 give 1011, which
            // is 11.
            ret = ret >> bitOffset % 8 + (left - bitCount);
            bitOffset += bitCount;

        } else {
            int remainder = bitCount - left;
            ret = readBits(left);
            ret = ret << remainder;
            ret += readBits(remainder);
        }
        ((Buffer) buffer).position(startPosition + (int) Math.ceil(bitOffset / 8.0));
        return ret;
    }

}
