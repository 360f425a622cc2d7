/*
 * Describes one gift in a task box: id, type, count, image and expiry.
 */
package com.velmenia.live.data.been.task

data class PushTaskBoxGiftItem(
    val giftId: Int,
    val giftType: Int,
    val num: Int,
    val giftImg: String,
    val giftExpiryDate: Long
)
