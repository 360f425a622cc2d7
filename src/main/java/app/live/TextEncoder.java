package app.live;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes an id for the login request: the UTF-8 bytes in URL-safe Base64, without padding or
 * line breaks. Null stays null.
 */
public final class TextEncoder {
    private TextEncoder() {
    }

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
