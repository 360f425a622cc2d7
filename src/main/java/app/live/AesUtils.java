package app.live;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with PKCS#5 padding on Base64 text, keyed by the UTF-8 bytes of a key string.
 */
public final class AesUtils {
    private AesUtils() {
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64Utils.decode(data)), StandardCharsets.UTF_8);
    }
}
