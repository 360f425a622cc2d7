package app.live;

/**
 * Output is one boolean per module, and true is a bar.
 */
public final class CodabarEncoder extends BarcodeEncoder {
    public static final char[] STARTS_AD = {'A', 'B', 'C', 'D'};
    public static final char[] STARTS_TN = {'T', 'N', '*', 'E'};
    public static final char[] EXTRAS = {'/', ':', '+', '.'};
    public static final char START_CHAR = STARTS_AD[0];

    @Override
    public boolean[] encode(String contents) {
        // Input of length 0 or 1 is wrapped. For example, "5" becomes "A5A".
        if (contents.length() < 2) {
            // Can't have a start/end guard, so tentatively add default guards
            contents = START_CHAR + contents + START_CHAR;
        } else {
            // Verify input.
            char firstChar = Character.toUpperCase(contents.charAt(0));
            char lastChar = Character.toUpperCase(contents.charAt(contents.length() - 1));
            // Guards are compared in upper case. Both ends must come from the same set: "A12B"
            // passes, but "A12N" throws.
            boolean startsNormal = CharUtils.contains(STARTS_AD, firstChar);
            boolean endsNormal = CharUtils.contains(STARTS_AD, lastChar);
            boolean startsAlt = CharUtils.contains(STARTS_TN, firstChar);
            boolean endsAlt = CharUtils.contains(STARTS_TN, lastChar);
            if (startsNormal) {
                if (!endsNormal) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
                // else already has valid start/end
            } else if (startsAlt) {
                if (!endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
                // else already has valid start/end
            } else {
                // Doesn't start with a guard
                if (endsNormal || endsAlt) {
                    throw new IllegalArgumentException("Invalid start/end guards: " + contents);
                }
                // else doesn't end with guard either, so add a default
                contents = START_CHAR + contents + START_CHAR;
            }
        }

        // The start character and the end character are decoded to 10 length each.
        int resultLength = 20;
        // Example: "A12A" gives 20 + 9 + 9 = 38, plus 3 gaps, for 41 modules.
        for (int i = 1; i < contents.length() - 1; i++) {
            if (Character.isDigit(contents.charAt(i))
                    || contents.charAt(i) == '-'
                    || contents.charAt(i) == '$') {
                resultLength += 9;
            } else if (CharUtils.contains(EXTRAS, contents.charAt(i))) {
                resultLength += 10;
            } else {
                // Letters in the body throw, guard letters included. For example, "A1B2A" fails on
                // 'B'.
                throw new IllegalArgumentException(
                        "Cannot encode : '" + contents.charAt(i) + '\'');
            }
        }
        // A blank is placed between each character.
        resultLength += contents.length() - 1;
        boolean[] result = new boolean[resultLength];
        int position = 0;
        for (int index = 0; index < contents.length(); index++) {
            char c = Character.toUpperCase(contents.charAt(index));
            // Only the first and last characters are remapped. Lower-case guards match too because
            // c was upper-cased.
            if (index == 0 || index == contents.length() - 1) {
                // The alternate start/end chars are not in CharUtils.ALPHABET, so map them to A-D.
                switch (c) {
                    case 'T':
                        c = 'A';
                        break;
                    case 'N':
                        c = 'B';
                        break;
                    case '*':
                        c = 'C';
                        break;
                    case 'E':
                        c = 'D';
                        break;
                }
            }

            // Stays 0 only if no entry matches, which the checks above rule out.
            int code = 0;
            for (int i = 0; i < CharUtils.ALPHABET.length; i++) {
                // Found any, because I checked above.
                if (c == CharUtils.ALPHABET[i]) {
                    code = CharUtils.CODES[i];
                    break;
                }
            }
            boolean color = true;
            int counter = 0;
            int bit = 0;
            while (bit < 7) { // A character consists of 7 digit.
                result[position] = color;
                position++;
                // A 0 bit fills one module. A 1 bit fills two modules of the same colour before
                // flipping. So a character fills 7 + (set bits) modules: 9 for two set bits, 10
                // for three.
                if (((code >> (6 - bit)) & 1) == 0 || counter == 1) {
                    color = !color; // Flip the color.
                    bit++;
                    counter = 0;
                } else {
                    counter++;
                }
            }
            // One space goes between characters and none after the last. This matches the
            // contents.length() - 1 added to resultLength.
            if (index < contents.length() - 1) {
                result[position] = false;
                position++;
            }
        }
        return result;
    }
}
