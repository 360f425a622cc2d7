/*
 * Immutable step in a search for a short bit encoding. Each state records the current mode, the
 * length of a pending byte run, the bits spent so far, and a chain of nodes holding the output
 * tokens. Methods return new states extended by a mode change, a code word or a byte.
 * isCheaperThan compares two states' costs, and encode replays the chain into a BitWriter.
 */
package app.live;

import java.util.Deque;
import java.util.LinkedList;

public final class EncoderState {
    public static final EncoderState EMPTY_STATE = new EncoderState(ChainNode2.EMPTY, 0, 0, 0);

    public final ChainNode2 node;

    /**
     * Index into the CodeTables rows; mode 2 writes 4-bit values, every other mode 5-bit values.
     */
    public final int mode;

    /**
     * Length of the byte run still pending; trimToBytes adds its node to the chain.
     */
    public final int bytes;

    public final int bits;

    public EncoderState(ChainNode2 node, int mode, int bytes, int bits) {
        this.node = node;
        this.mode = mode;
        this.bytes = bytes;
        this.bits = bits;
    }

    public int getBytes() {
        return bytes;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d", CodeTables.MODE_NAMES[mode], bits, bytes);
    }

    public int getBits() {
        return bits;
    }

    /**
     * When toMode differs, first latches to it and pays the table's transition bits, then appends
     * len in 4 or 5 bits.
     */
    public EncoderState withTransition(int toMode, int len) {
        int numBits = this.bits;
        ChainNode2 node = this.node;
        int idx = this.mode;
        if (toMode != mode) {
            // High 16 bits hold the bit count, low 16 bits the code
            int transition = CodeTables.TRANSITIONS[idx][toMode];
            int transitionCount = transition >> 16;
            node = node.extendRanged(transition & 0xffff, transitionCount);
            numBits += transitionCount;
        }

        int cnt = (toMode == 2) ? 4 : 5;
        ChainNode2 tg = node.extendRanged(len, cnt);
        return new EncoderState(tg, toMode, 0, numBits + cnt);
    }

    public EncoderState withCodeWord(int idx, int val) {
        int cnt = (mode == 2) ? 4 : 5;
        ChainNode2 tg = node.extendRanged(CodeTables.CODE_WORDS[mode][idx], cnt).extendRanged(val, 5);
        return new EncoderState(tg, mode, 0, bits + cnt + 5);
    }

    public EncoderState trimToBytes(int max) {
        if (bytes == 0) {
            return this;
        }
        // The run starts max - bytes positions in: with max 10 and bytes 3 it covers indices 7 to
        // 9. Bits stay unchanged because advance already charged them.
        ChainNode2 tg = node.extendShifted(max - bytes, bytes);
        return new EncoderState(tg, mode, 0, bits);
    }

    public EncoderState advance(int i) {
        ChainNode2 node = this.node;
        int from = this.mode;
        int bits = this.bits;
        if (from == 4 || from == 2) {
            int transition = CodeTables.TRANSITIONS[from][0];
            int transitionCount = transition >> 16;
            node = node.extendRanged(transition & 0xffff, transitionCount);
            bits += transitionCount;
            from = 0;
        }

        int bytes = this.bytes;
        // Bit cost of adding one byte depends on the current run length
        bits += (bytes == 0 || bytes == 31) ? 18 : (bytes == 62) ? 9 : 8;
        EncoderState result = new EncoderState(node, from, this.bytes + 1, bits);
        // A run of 2078 bytes is flushed at once
        return result.bytes == 2078 ? result.trimToBytes(i + 1) : result;
    }

    public boolean isCheaperThan(EncoderState other) {
        int extraBits = CodeTables.TRANSITIONS[mode][other.mode] >> 16;
        int initialCost = bits + extraBits;

        // When other has a pending run and this state has none, or a longer one, 10 bits are added
        // before the comparison.
        if (other.bytes > 0 && (bytes == 0 || bytes > other.bytes)) {
            initialCost += 10;
        }

        return initialCost <= other.bits;
    }

    public BitWriter encode(byte[] data) {
        Deque<ChainNode2> deque = new LinkedList<ChainNode2>();
        // Flushes the pending run first, then walks parents from the last node and pushes each to
        // the front, so the deque holds the chain in write order, root first.
        for (ChainNode2 node = trimToBytes(data.length).node; node != null; node = node.getParent()) {
            deque.addFirst(node);
        }

        BitWriter writer = new BitWriter();
        for (ChainNode2 node : deque) {
            node.encode(writer, data);
        }
        return writer;
    }
}
