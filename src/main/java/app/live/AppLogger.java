/*
 * Sends messages to android.util.Log. The tagless methods use the "Live" tag, and the others take
 * the caller's tag. Most methods are aliases that hand the message on to log, info or error.
 */
package app.live;

import android.util.Log;

/**
 * The app's static logging facade over android.util.Log; messages without a tag go under "Live".
 */
public final class AppLogger {
    private static final String TAG = "Live";

    private AppLogger() {
    }

    /**
     * String.valueOf logs a null message as the text "null".
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * d, debug and logJson all log at debug level under the "Live" tag, like log.
     */
    public static void d(String message) {
        log(message);
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        i(message);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Used by ApiObserver to log failures that carry no server message.
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logJson(String json) {
        log(json);
    }

    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    /**
     * Only writes the message to the log at info level; nothing is shown to the user.
     */
    public static void showMessage(String message) {
        info(message);
    }
}
