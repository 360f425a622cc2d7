package app.live;

import java.text.ParseException;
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

    /**
     * Whether the time falls on the current calendar day, in the device's time zone.
     */
    public static boolean isToday(long millis) {
        return format(millis, "yyyy-MM-dd").equals(format(now(), "yyyy-MM-dd"));
    }

    /**
     * A "yyyy-MM-dd" date (as the birthday pickers show it) as its milliseconds, in text.
     */
    public static String dateToStamp(String date) throws ParseException {
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime());
    }
}
