/*
 * Reports how long a PK lasted as one analytics event whose argument is a coarse duration bucket.
 */
package app.live

import com.velmenia.live.core.utils.analyticsReportWithArg

object PkTimeReporter {
    /**pk时长上报
     * @param startTime pk开始的时间
     * */
    fun reportPkDuration(startTime: Long) {
        val diff = System.currentTimeMillis() - startTime
        // A negative span, such as a start time in the future, becomes 0. Integer division then
        // truncates to whole seconds, so 119999 ms gives 119 s.
        val duration = diff.coerceAtLeast(0L) / 1000
        analyticsReportWithArg(
            event = "PKTimes",
            arg1 = when {
                // The first bound the seconds fall under wins, so 119 s lands in the "1m-2m"
                // bucket and 0 s in the first one. Buckets are one minute wide up to ten minutes
                // and wider after that.
                duration < 60 -> "1-60秒"
                duration < 60 * 2 -> "1m-2m"
                duration < 60 * 3 -> "2m-3m"
                duration < 60 * 4 -> "3m-4m"
                duration < 60 * 5 -> "4m-5m"
                duration < 60 * 6 -> "5m-6m"
                duration < 60 * 7 -> "6m-7m"
                duration < 60 * 8 -> "7m-8m"
                duration < 60 * 9 -> "8m-9m"
                duration < 60 * 10 -> "9m-10m"
                duration < 60 * 20 -> "10m-20m"
                duration < 60 * 30 -> "20m-30m"
                duration < 60 * 60 -> "30m-60m"
                else -> ">60m"
            }
        )
    }
}
