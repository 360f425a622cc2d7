package app.live;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as milliseconds since the epoch, formatted in the device's time zone.
 */
public final class DateConverter {
    private DateConverter() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
