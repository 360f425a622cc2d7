/*
 * Immutable record of one room member's profile, with nullable Int host and admin flags.
 */
package com.velmenia.live.data.been.live.multiaudio

data class RoomAdminInfo(
    val memberId: Int,
    val memberNickName: String?,
    val profilePicture: String?,
    val memberLevel: Int,
    val headframeUrl: String?,
    val vipLevel: Int,
    val gender: Int,
    val isHost: Int?,
    val isAdmin: Int?
)
