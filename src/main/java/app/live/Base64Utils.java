package app.live;

import android.util.Base64;

/**
 * Base64 of the standard alphabet.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
