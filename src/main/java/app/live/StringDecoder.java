/*
 * Builds short strings at run time from fixed char arrays. Each output char is recovered from one
 * stored code by an XOR with a constant, by subtracting the code from a constant, or by dividing a
 * constant by the code.
 */
package app.live;

public class StringDecoder {

    public static String decodeFirst() {
        char[] chars = {201, 154};
        // XOR with the same constant is its own inverse, so the array holds the already-XORed
        // codes.
        return String.valueOf(new char[]{(char) (chars[0] ^ 0xAE), (char) (chars[1] ^ 0xAB)});
    }

    public static String decodeSecond() {
        char[] chars = {247, 128, 208, 177, 249, 149};
        // Each position uses its own operation and constant, and integer division drops any
        // remainder.
        return String.valueOf(new char[]{(char) (26676 / chars[0]), (char) (-chars[1] + 243), (char) (-chars[2] + 324),
                (char) (17169 / chars[3]), (char) (28884 / chars[4]), (char) (-chars[5] + 264)});
    }

    public static String decodeThird() {
        char[] chars = {224, 225};
        return String.valueOf(new char[]{(char) (25088 / chars[0]), (char) (chars[1] ^ 0xD3)});
    }

    public static String decodeFourth() {
        char[] chars = {141, 145};
        return String.valueOf(new char[]{(char) (-chars[0] + 253), (char) (chars[1] ^ 0xA0)});
    }

    public static String decodeFifth() {
        char[] chars = {215, 173};
        return String.valueOf(new char[]{(char) (-chars[0] + 318), (char) (-chars[1] + 223)});
    }
}
