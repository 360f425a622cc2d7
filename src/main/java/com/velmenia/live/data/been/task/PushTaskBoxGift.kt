/*
 * Carries a level, a room title and the list of gifts for a pushed task box.
 */
package com.velmenia.live.data.been.task

data class PushTaskBoxGift(
    val level: Int = -1,
    val roomTitle: String = "",
    val giftList: List<PushTaskBoxGiftItem>
)
