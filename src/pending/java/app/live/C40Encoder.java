/*
 * Encodes input in Data Matrix C40 encodation through an EncoderContext. Each character becomes
 * one or two values in a buffer, and every three values pack into two codewords. onResult reads
 * characters until input ends, or until the look-ahead picks another mode at a triplet boundary.
 * At the end of input it backtracks so no lone value is left in the final triplet. handleEOD then
 * flushes the buffer, writes an unlatch when needed and signals a return to mode 0.
 */
package app.live;

public class C40Encoder implements ResultCallbackApi {

    // C40 encodation mode
    public int getEncodingMode() {
        return 1;
    }

    @Override
    public void onResult(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            // pos advances before encoding, so the later hasMoreCharacters check already reflects
            // what follows this character.
            context.pos++;

            int lastCharSize = encodeChar(c, buffer);

            // Only whole triplets count: 2 codewords per 3 buffered values, so 7 values give 4
            // codewords with 1 value left over.
            int unwrittenCount = (buffer.length() / 3) * 2;
            int curCodewordCount = context.getCodewordCount() + unwrittenCount;
            context.updateSymbolInfo(curCodewordCount);
            int available = context.getSymbolInfo().getDataCapacity() - curCodewordCount;
            if (!context.hasMoreCharacters()) {
                //Avoid having a single C40 value in the last triplet
                StringBuilder removed = new StringBuilder();
                if ((buffer.length() % 3) == 2) {
                    // A two-value tail is kept only when exactly two codewords are free; otherwise
                    // the last character is handed back to the input.
                    if (available < 2 || available > 2) {
                        lastCharSize = encodeBacktracked(context, buffer, removed, lastCharSize);
                    }
                }
                // While one value dangles, characters keep being handed back: one of size 3 or
                // less only when the free codeword count is not 1, a longer one always.
                while ((buffer.length() % 3) == 1 && (
                        (lastCharSize <= 3 && available != 1) || lastCharSize > 3)) {
                    lastCharSize = encodeBacktracked(context, buffer, removed, lastCharSize);
                }
                break;
            }

            int count = buffer.length();
            if ((count % 3) == 0) {
                // The mode is reconsidered only when the buffer holds whole triplets, since a
                // partial triplet cannot be written yet.
                int newMode = HighLevelEncoder.lookAheadTest(context.getMessage(), context.pos, getEncodingMode());
                if (newMode != getEncodingMode()) {
                    // Return to ASCII encodation
                    context.signalEncoderChange(0);
                    break;
                }
            }
        }
        handleEOD(context, buffer);
    }

    public final int encodeBacktracked(EncoderContext context, StringBuilder buffer,
                                       StringBuilder removed, int lastCharSize) {
        // Removes the last character's values from the buffer and moves pos back onto that
        // character. It then encodes the character now at pos into removed, returns its value
        // count and resets the encoder state.
        int count = buffer.length();
        buffer.delete(count - lastCharSize, count);
        context.pos--;
        char c = context.getCurrentChar();
        lastCharSize = encodeChar(c, removed);
        context.resetEncoderState();
        return lastCharSize;
    }

    public void handleEOD(EncoderContext context, StringBuilder buffer) {
        // Recomputes capacity for the final buffer, then chooses a tail rule from the leftover
        // count; for example, 8 values mean 4 pending codewords with rest 2.
        int unwrittenCount = (buffer.length() / 3) * 2;
        int rest = buffer.length() % 3;
        int curCodewordCount = context.getCodewordCount() + unwrittenCount;
        context.updateSymbolInfo(curCodewordCount);
        int available = context.getSymbolInfo().getDataCapacity() - curCodewordCount;

        if (rest == 2) {
            // A value 0 pads the two leftovers into a full triplet, so no value is lost.
            buffer.append('\0'); //Shift 1 set
            while (buffer.length() >= 3) {
                writeNextTriplet(context, buffer);
            }
            if (context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe'); // unlatch
            }
        } else if (available == 1 && rest == 1) {
            while (buffer.length() >= 3) {
                writeNextTriplet(context, buffer);
            }
            if (context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe'); // unlatch
            }
            // else no unlatch
            context.pos--;
        } else if (rest == 0) {
            while (buffer.length() >= 3) {
                writeNextTriplet(context, buffer);
            }
            // With no leftover, the unlatch is skipped only when the symbol is exactly full and
            // the input has ended.
            if (available > 0 || context.hasMoreCharacters()) {
                context.writeCodeword('\u00fe'); // unlatch
            }
        } else {
            // Any other combination, such as one leftover value with two free codewords, throws.
            throw new IllegalStateException("Unexpected case. Please report!");
        }
        // back to ASCII encodation
        context.signalEncoderChange(0);
    }

    public int encodeChar(char c, StringBuilder sb) {
        // Space, digits and capitals each cost one basic-set value: space is 3, '0'..'9' map to
        // 4..13 and 'A'..'Z' to 14..39; for example, '7' gives 55 - 48 + 4 = 11.
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }
        // Control and punctuation characters cost two values: a shift value of 0, 1 or 2, then an
        // index within that set.
        if (c < ' ') {
            sb.append('\0'); //Shift 1 Set
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c <= '_') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        if (c <= 127) {
            sb.append('\2'); //Shift 3 Set
            sb.append((char) (c - 96));
            return 2;
        }
        sb.append("");
        int len = 2;
        len += encodeChar((char) (c - 128), sb);
        return len;
    }

    public static void writeNextTriplet(EncoderContext context, StringBuilder buffer) {
        context.writeCodewords(encodeTriplet(buffer, 0));
        buffer.delete(0, 3);
    }

    public static String encodeTriplet(CharSequence buffer, int offset) {
        // Packs three base-40 values plus 1 into one number and splits it into two codewords;
        // values 14, 15 and 16 give 22400 + 600 + 16 + 1 = 23017, so the codewords are 89 and 233.
        int c1 = buffer.charAt(offset) * 1600;
        int c2 = buffer.charAt(offset + 1) * 40;
        int c3 = buffer.charAt(offset + 2);
        int v = c1 + c2 + c3 + 1;
        char cw1 = (char) (v / 256);
        char cw2 = (char) (v % 256);
        return new String(new char[]{cw1, cw2});
    }
}
