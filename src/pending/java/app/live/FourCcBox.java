/*
 * Writes a box: a header made of a size field and a four-character type, then the content from the
 * base class. The header is 8 bytes, or 16 bytes with a 64-bit size when useLargeSize is set or
 * the total reaches 2^32.
 */
package app.live;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class FourCcBox extends BoxBase implements BoxWritable {

    public String type;

    public boolean useLargeSize;

    public FourCcBox(String type) {
        this.type = type;
    }

    @Override
    public void getBox(WritableByteChannel channel) throws IOException {
        channel.write(getHeader());
        writeContent(channel);
    }

    @Override
    public long getSize() {
        long size = getContentSize();
        // For 100 content bytes the total is 108; the 16-byte header is used when forced or when
        // adding 8 bytes would reach 2^32.
        return size + (((useLargeSize) || size + 8 >= 4294967296L) ? 16 : 8);
    }

    public ByteBuffer getHeader() {

        ByteBuffer bb;
        if (useLargeSize || getSize() >= 4294967296L) {
            byte[] header = new byte[16];
            // In the 16-byte form the 32-bit size field holds 1, and the real size follows at
            // offset 8.
            header[3] = 1;
            // type must give at least four bytes in the platform charset, or indexing throws.
            header[4] = type.getBytes()[0];
            header[5] = type.getBytes()[1];
            header[6] = type.getBytes()[2];
            header[7] = type.getBytes()[3];
            bb = ByteBuffer.wrap(header);
            ((Buffer) bb).position(8);
            ByteBufferWriter.writeUInt64(bb, getSize());

        } else {
            byte[] header = new byte[8];
            header[4] = type.getBytes()[0];
            header[5] = type.getBytes()[1];
            header[6] = type.getBytes()[2];
            header[7] = type.getBytes()[3];
            bb = ByteBuffer.wrap(header);
            ByteBufferWriter.writeUInt32(bb, getSize());
        }
        ((Buffer) bb).rewind();
        return bb;
    }

    @Override
    public void setParent(BoxContainer parent) {
    }
}
