/*
 * Formats millisecond durations as whole minutes and two-digit seconds.
 */
package app.live

/**
 * 时间格式化工具。
 *
 * - 时长格式化：将毫秒时长转为 "m:ss" 字符串。
 */
object TimeFormatter {

    /**
     * 将毫秒时长转为 "m:ss" 字符串。
     */
    fun formatDuration(millis: Long): String {
        // Zero or negative input returns 00:00, while positive input under a minute gives 0:ss.
        if (millis <= 0L) return "00:00"
        // Sub-second remainders are dropped; for example, 125900 ms gives 125 s, which formats as
        // 2:05.
        val totalSeconds = (millis / 1000).toInt()
        return if (totalSeconds < 60) {
            "0:" + padTwoDigits(totalSeconds)
        } else {
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            minutes.toString() + ":" + padTwoDigits(seconds)
        }
    }

    /** 补零到两位数。 */
    fun padTwoDigits(value: Int): String {
        return if (value < 10) "0$value" else value.toString()
    }
}
