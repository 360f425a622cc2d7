/*
 * One row with a nullable nickname, picture, frame and gender. RankInfo.from copies it into
 * RankInfo, keeping its liveStatus.
 */
package com.velmenia.live.data.been.live.multiaudio

data class RoomReceiveRankInfo(
    val isFollowMember: Int,
    val liveStatus: Int,
    val giveMemberId: Int,
    val giveMemberNickName: String?,
    val giveProfilePicture: String?,
    val headframeUrl: String?,
    val gender: Int?,
    val totalNumber: Int,
    val giveMemberLevel: Int,
    val vipLevel: Int
)
