/*
 * Helpers for OkHttp redirects: one tests whether a status is one of six redirect codes, and the
 * other reads the Location header.
 */
package app.live;

import java.io.IOException;
import java.net.ProtocolException;

public class RedirectUtil {
    public static boolean isRedirectCode(int responseCode) {
        return responseCode == 301 ||
                responseCode == 302 ||
                responseCode == 303 ||
                responseCode == 300 ||
                responseCode == 307 ||
                responseCode == 308;
    }

    public static String getRedirectLocation(okhttp3.Response cachedResponse, int responseCode) throws IOException {
        String location = cachedResponse.header("Location");
        // A redirect status without a Location header cannot be followed, so it is reported as a
        // ProtocolException that names the code.
        if (location == null) {
            throw new ProtocolException(
                    "Response code is " + responseCode + " but can't find Location field");
        }
        return location;
    }
}
