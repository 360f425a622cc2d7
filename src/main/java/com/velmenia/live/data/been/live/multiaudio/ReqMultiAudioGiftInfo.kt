/*
 * Gift fields for a list of receiver ids in one room; relationType is 3 unless one is passed.
 */
package com.velmenia.live.data.been.live.multiaudio

class ReqMultiAudioGiftInfo(
    val amount: Int,
    val giftId: Int,
    val receiveMemberIdList: List<Int>,
    val roomNo: Int,
    val relationType: Int = 3,
)
