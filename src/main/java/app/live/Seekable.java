/*
 * A closeable source whose position can be read and moved with seek.
 */
package app.live;

import java.io.Closeable;
import java.io.IOException;

public interface Seekable extends Closeable {
    long position() throws IOException;
    void seek(long position) throws IOException;
    @Override
    void close() throws IOException;
}
