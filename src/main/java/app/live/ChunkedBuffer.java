package app.live;

/**
 * Collects filled arrays as a singly linked list of chunks. T must be an array type, because
 * copying uses System.arraycopy.
 */
public abstract class ChunkedBuffer<T> {

    /**
     * The head of the chunked buffer
     */
    public Chunk<T> head;

    /**
     * The tail of the chunked buffer
     */
    public Chunk<T> tail;

    /**
     * The size of the chunked buffer
     */
    public int size;

    /**
     * The last buffer to be recycled
     */
    public T recycled;

    /**
     * Abstract the allocation of the backing array, since it needs to be an array of a specific primitive wrapper, and
     * ChunkedBuffer is generic
     *
     * @param size The size to allocate
     * @return The allocated buffer
     */
    public abstract T allocate(int size);

    /**
     * A new chunk of data has been received, append it
     *
     * @param buffer The data chunk
     * @param length The length of the data chunk
     * @return The new buffer to continue filling in data on
     */
    public final T append(T buffer, int length) {
        // The buffer is stored by reference, so the caller must stop writing to it after
        // appending.
        Chunk<T> chunk = new Chunk<T>(buffer, length);
        if (head == null) {
            head = chunk;
            tail = chunk;
        } else {
            tail.setNext(chunk);
            tail = chunk;
        }
        // size counts only appended chunks, never the returned buffer. Growth example: 100 gives
        // 200, and 16384 gives 20480.
        size += length;
        // Allocate a new buffer of double the previous length, or 1.25 times for chunks of 16384 and more
        return allocate(length >= 16384 ? length + (length >> 2) : length + length);
    }

    /**
     * Gets authority to obtain a new buffer. This re-uses recycled buffers if possible.
     *
     * @return A new buffer.
     */
    public T obtain() {

        // Any content still in progress is discarded here. The reused array is the previous tail's
        // data, and 12 elements are allocated only when nothing was recycled.
        recycle();

        return recycled == null ? allocate(12) : recycled;
    }

    /**
     * Get the size of the contents of this buffer
     *
     * @return The size of the contents of this buffer
     */
    public int getSize() {
        return size;
    }

    /**
     * Copy the content of this buffer to a fully filled byte array, taking the final chunk as an argument so that it
     * doesn't have to append it to this buffer first
     *
     * @param lastChunk The last chunk
     * @param lastChunkLength The length of the last chunk
     * @return The full byte array
     */
    public T toArray(T lastChunk, int lastChunkLength) {
        // lastChunk is copied but not appended, and this buffer's state is left unchanged. A
        // mismatch between size and the chunk lengths is caught below.
        int allLength = size + lastChunkLength;
        T allArray;
        allArray = allocate(allLength);
        int offset = 0;
        for (Chunk<T> current = head; current != null; current = current.getNext()) {
            offset = current.copyTo(allArray, offset);
        }
        System.arraycopy(lastChunk, 0, allArray, offset, lastChunkLength);
        offset += lastChunkLength;
        if (offset != allLength) {
            throw new IllegalStateException("Should have gotten " + allLength + " entries, got " + offset);
        }
        return allArray;
    }

    /**
     * Reset this buffer's state in preparation for re-use. This must be called when authority to use the buffer is
     * released. After calling this method you cannot use the buffer returned by {@link #obtain}.
     */
    public void recycle() {
        // Only the tail's array is kept for reuse, and earlier chunks are dropped.
        if (tail != null) {
            recycled = tail.getData();
        }
        head = null;
        tail = null;
        size = 0;
    }

    public static final class Chunk<T> {
        public final T data;
        public final int length;
        public Chunk<T> next;

        public Chunk(T data, int length) {
            this.data = data;
            this.length = length;
        }

        public T getData() {
            return data;
        }

        public Chunk<T> getNext() {
            return next;
        }

        public int copyTo(T bytes, int offset) {
            System.arraycopy(data, 0, bytes, offset, length);
            return offset + length;
        }

        /**
         * Sets the next chunk. It can only be called once for a given Chunk.
         */
        public void setNext(Chunk<T> next) {
            // Chunks can be linked only once, so the list stays append-only.
            if (this.next != null) {
                throw new IllegalStateException();
            }
            this.next = next;
        }
    }
}
