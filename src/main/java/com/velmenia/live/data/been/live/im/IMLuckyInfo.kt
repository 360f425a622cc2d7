/*
 * Represents a timed window checked against the shifted local clock; the comparator sorts windows
 * by start.
 */
package com.velmenia.live.data.been.live.im

import kotlin.math.max
import app.live.sharedLong

data class IMLuckyInfo(
    val id: Int,
    val startTimestamp: Long,
    val expiredTimestamp: Long) {

    companion object {
        /**
         * Created lazily; sorts ascending by raw start, so the offset, shared by all items, does
         * not change the order.
         */
        val SORT_START_TIMESTAMP: Comparator<IMLuckyInfo> by lazy { Comparator<IMLuckyInfo> { o1, o2 ->
            return@Comparator o1.startTimestamp.compareTo(o2.startTimestamp)
        } }
    }

    // Timestamps shifted by the offset to the local clock
    private fun expiredTimestamp() = expiredTimestamp + sharedLong
    private fun startTimestamp() = startTimestamp + sharedLong

    val active: Boolean
        get() {
            val startTimestamp = startTimestamp()
            val expiredTimestamp = expiredTimestamp()
            val now = System.currentTimeMillis()
            // Half-open: active from start inclusive until expiry exclusive, which matches expired
            // at the boundary.
            return startTimestamp <= now && expiredTimestamp > now
        }

    /**
     * Whole seconds until start, truncated: 2500 ms left gives 2; it is zero once started.
     */
    val countdown: Int
        get() = ((startTimestamp() - System.currentTimeMillis()) / 1000).coerceAtLeast(0).toInt()

    val expireTime: Long
        get() = max(0L, expiredTimestamp() - System.currentTimeMillis())

    val expired: Boolean
        get() = System.currentTimeMillis() >= expiredTimestamp()
}
