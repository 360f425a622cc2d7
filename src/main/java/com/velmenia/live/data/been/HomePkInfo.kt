/*
 * Pairs two live room entries and derives a combined id from their room numbers.
 */
package com.velmenia.live.data.been

data class HomePkInfo(
        val leftRoomInfo: LiveListPageBean.LiveItemPageBean,
        val rightRoomInfo: LiveListPageBean.LiveItemPageBean
) {
    /**
     * Example: rooms 12 and 34 give "12_34". Swapping the sides gives a different id.
     */
    val id get() = "${leftRoomInfo.roomNo}_${rightRoomInfo.roomNo}"
}
