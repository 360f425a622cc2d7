/*
 * Gives one ranking row a single shape, whichever of two sources it comes from:
 * ContributeBean.Content or RoomReceiveRankInfo. Each factory copies fields by position, and the
 * give* fields fill the receive* slots.
 */
package com.velmenia.live.data.been.live.multiaudio

import com.velmenia.live.data.been.ContributeBean

data class RankInfo(
    val isFollowMember: Int,
    val liveStatus: Int,
    val receiveMemberId: Int,
    val receiveMemberNickName: String?,
    val receiveProfilePicture: String?,
    val headframeUrl: String?,
    val gender: Int?,
    val totalNumber: Int,
    val memberLevel: Int,
    val vipLevel: Int,
) {
    companion object {
        fun from(data: ContributeBean.Content): RankInfo {
            with(data) {
                // Content supplies no live status here, so liveStatus is always 0 for rows built
                // from it.
                return RankInfo(
                    isFollowMember, 0, giveMemberId, giveMemberNickName, giveProfilePicture,
                    headframeUrl, gender, totalNumber, giveMemberLevel, vipLevel
                )
            }
        }

        fun from(data: RoomReceiveRankInfo): RankInfo {
            with(data) {
                // This is the same positional copy, but liveStatus is taken from the source row.
                return RankInfo(
                    isFollowMember, liveStatus, giveMemberId, giveMemberNickName, giveProfilePicture,
                    headframeUrl, gender, totalNumber, giveMemberLevel, vipLevel
                )
            }

        }
    }
}
