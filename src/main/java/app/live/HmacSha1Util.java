package app.live;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Util {

    /**
     * hmac_sha1加密<br>
     *
     * @param keyBytes        byte[]
     * @param text            byte[]
     * @return HMAC-SHA1加密后的字节
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws InvalidKeyException      InvalidKeyException
     * @throws IllegalStateException    IllegalStateException
     */
    public static byte[] hmacSha1(byte[] keyBytes, byte[] text) throws NoSuchAlgorithmException,
            InvalidKeyException, IllegalStateException {

        // A null or empty key or text returns null instead of throwing, so callers must check for
        // null. An empty key would otherwise make SecretKeySpec throw.
        if (null == keyBytes || 0 == keyBytes.length
                || null == text || 0 == text.length) {

            return null;
        }
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        // A new Mac is created per call, so no Mac state is shared between callers.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        // HMAC-SHA1 output is always 20 bytes.
        return mac.doFinal(text);
    }

    /**
     * hmac_sha1加密<br>
     *
     * @param key             String:key
     * @param text            String:text
     * @return HMAC-SHA1加密后的字节
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws NoSuchAlgorithmException     NoSuchAlgorithmException
     * @throws InvalidKeyException          InvalidKeyException
     * @throws IllegalStateException        IllegalStateException
     */
    public static byte[] hmacSha1Utf8(String key, String text) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalStateException {
        // Emptiness is checked on the strings before encoding. UTF-8 is always supported, so the
        // encoding exception does not occur.
        if (null == key || 0 == key.length()
                || null == text || 0 == text.length()) {

            return null;
        }
        return hmacSha1(key.getBytes("UTF-8"), text.getBytes("UTF-8"));
    }

}
