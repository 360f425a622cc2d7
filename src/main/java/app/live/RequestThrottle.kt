/*
 * Throttles requests per integer id. isRecentRequest returns true within 60 seconds of the last
 * recorded time; otherwise it records the current time and returns false. An unseen id counts as
 * time 0, so its first call returns false.
 */
package app.live

import android.util.SparseArray

object RequestThrottle {
    private val lastRequestTimes = SparseArray<Long>()

    fun isRecentRequest(requestIdentifier: Int): Boolean {
        val lastRequestTime = lastRequestTimes[requestIdentifier] ?: 0L
        val currentTime = System.currentTimeMillis()

        // 检查距离上一次请求的时间间隔是否在 1 分钟以内
        if (currentTime - lastRequestTime <= 60 * 1000) {
            // A blocked call does not refresh the timestamp, so the window runs from the last
            // allowed call.
            return true
        }

        // 更新上一次请求的时间戳，并防止重复调用
        lastRequestTimes.put(requestIdentifier, currentTime)

        return false
    }
}
