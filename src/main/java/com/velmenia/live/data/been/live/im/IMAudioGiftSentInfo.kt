/*
 * Carries one gift-sent event: the gift, the giving member, every receiving member, and a nullable
 * room-owner gold value.
 */
package com.velmenia.live.data.been.live.im

import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.IMUserInfo

data class IMAudioGiftSentInfo(
    val roomNo: Int,
    val giftInfoCliDto: GiftListBean,
    val giveMemberInfo: IMUserInfo,
    val receiveMemberListInfo: List<IMUserInfo>,
    val roomOwnerGold: Int?)
