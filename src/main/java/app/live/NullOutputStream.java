/*
 * Discards every byte written; the array writes only reject a null array with NullPointerException
 * and ignore off and len.
 */
package app.live;

import java.io.OutputStream;

/**
 * 该类在调用写的时候什么都不会做,它可以丢弃掉全部的输出流
 */
public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(byte[] b) {
        java.util.Objects.requireNonNull(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        java.util.Objects.requireNonNull(b);
    }

    @Override
    public final void write(int b) {
        // IGNORED
    }

    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
