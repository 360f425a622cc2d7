/*
 * Computes MD5 hex digests, and signs a parameter map by hashing its entries in key order with a
 * secret appended.
 */
package app.live;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Md5Util {

    public static String md5(String str) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] byteArray = md.digest(str.getBytes());

            StringBuffer sb = new StringBuffer();
            for(byte b: byteArray){
                // Masks each byte to 0–255 and pads values below 16 with a leading 0, so every
                // byte gives exactly two hex digits: 0x0a becomes "0a".
                int num = b & 0xFF;
                if ( num < 16 ) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(num));
            }
            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            // On this failure the method returns null.
            e.printStackTrace();
        }
        return result;
    }

    public static String signParams(Map<String, String> params, String signKey) {
        // TreeMap sorts by key, so {b=2, a=1} with key "k" hashes "a=1b=2k". The pairs are joined
        // with no separator.
        Set<Map.Entry<String, String>> entries = new TreeMap<String, String>(params).entrySet();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            builder.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue());
        }
        builder.append(signKey);
        return Md5Util.md5(builder.toString());
    }

}
