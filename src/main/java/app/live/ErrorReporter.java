package app.live;

import android.util.Log;

/**
 * Reports errors that the app catches but does not show: they go to the log under "ErrorReporter".
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void report(String title, Throwable e) {
        Log.e(TAG, title, e);
    }

    public static void report(String title, String message) {
        Log.e(TAG, title + " " + message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
