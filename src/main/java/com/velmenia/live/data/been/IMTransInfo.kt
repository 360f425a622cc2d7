/*
 * Holds the payload of an IM message: text and colour, the users involved, and optional DTOs for
 * gifts, live end, VIP, experience, treasure box, audio seats, broadcasts and lucky events.
 */
package com.velmenia.live.data.been

import com.velmenia.live.data.been.live.im.IMAudioGiftSentInfo
import com.velmenia.live.data.been.live.im.IMAudioStateChangedInfo
import com.velmenia.live.data.been.live.im.IMLuckyInfo
import com.velmenia.live.data.been.live.im.IMWholeChannelMessageDto

/**
 * IMMessageBuilder sets sensi and messageType on this class; the val payloads can only be filled
 * through the constructor or copy().
 */
data class IMTransInfo(
    var sensi: Boolean = false,
    var local: Boolean = false,
    var imSenderUserId: String? = null,
    var content: String? = null,
    var contentColor: String? = null,
    var user: IMUserInfo? = null,
    var giftReceivedUser: IMUserInfo? = null,
    var adminUser: IMUserInfo? = null,
    var gift: GiftListBean? = null,
    var liveEndInfo: LiveEndInfoBean? = null,
    var vipDto: VipDto? = null,
    var expDto: HostTaskExpDto? = null,
    var boxDto: LuckTreasureBox? = null,
    // 音频连麦状态变更
    val audioStateChangedInfo: IMAudioStateChangedInfo? = null,
    val audioGiftSentInfo: IMAudioGiftSentInfo? = null, // 音频礼物信息
    val broadcastDto: BroadcastDto? = null, // 全平台发送
    val wholeChannelMessageDto: IMWholeChannelMessageDto? = null, // 全频道发送
    val lucky: IMLuckyInfo? = null, // 幸运
    var messageType: Int = 0
)
