/*
 * Fixed parameters passed to SymbolInfo, with ten interleaved data blocks.
 */
package app.live;

public final class SizeTable extends SymbolInfo {
    public SizeTable() {
        super(false, 1558, 620, 22, 22, 36, -1, 62);
    }

    @Override
    public int getInterleavedBlockCount() {
        return 10;
    }

    @Override
    public int getDataLengthForInterleavedBlock(int i) {
        // Indices 0 to 8 hold 156 each, and index 9 holds 155.
        return i <= 8 ? 156 : 155;
    }
}
