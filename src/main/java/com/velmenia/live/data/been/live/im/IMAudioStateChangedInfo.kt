/*
 * Payload for a state change; every field defaults to null, so partial data still constructs.
 */
package com.velmenia.live.data.been.live.im

data class IMAudioStateChangedInfo(
    val type: String? = null,
    val memberId: Int? = null,
    val roomNo: Int? = null,
    val seatIndex: Int? = null,
    val operator: IMMultiAudioUserInfo? = null,
    val recipientNickName: String? = null
)
