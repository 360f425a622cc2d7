/*
 * Formats epoch-millisecond times into fixed-pattern strings. Each method loads the time into the
 * shared calendar from Injection and passes the resulting Date to format2, which formats it with
 * the shared SimpleDateFormat.
 */
package app.live

import com.velmenia.live.core.utils.Injection
import java.util.Date

object DateFormatUtils {
    fun format2(date: Date, pattern: String): String {
        return Injection.simpleDateFormat.let {
            // The formatter is shared, so the pattern is set again before every format call. The
            // last pattern applied stays on it afterwards.
            it.applyPattern(pattern)
            it.format(date)
        }
    }

    //2019-01-01 11:11
    fun formatDateTime(dateTime: Long): String {
        return Injection.globalCalendar
            .let { calendar ->
                calendar.timeInMillis = dateTime
                calendar.time
            }.let { format2(it, pattern = "yyyy-MM-dd HH:mm") }
    }

    //2019.01.01 11:11
    fun formatDotDateTime(dateTime: Long): String {
        return Injection.globalCalendar
            .let { calendar ->
                calendar.timeInMillis = dateTime
                calendar.time
            }.let { format2(it, pattern = "yyyy.MM.dd HH:mm") }
    }

    //01/01
    fun formatMonthDay(dateTime: Long): String {
        return Injection.globalCalendar
            .let { calendar ->
                calendar.timeInMillis = dateTime
                calendar.time
            }.let { format2(it, pattern = "MM/dd") }
    }
}
