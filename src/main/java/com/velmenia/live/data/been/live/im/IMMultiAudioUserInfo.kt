/*
 * Role flags stored as Int values, plus nickname and VIP level.
 */
package com.velmenia.live.data.been.live.im

data class IMMultiAudioUserInfo(
    val isAdmin: Int,
    val isHost: Int,
    val isOwner: Int,
    val nickName: String,
    val vipLevel: Int
)
