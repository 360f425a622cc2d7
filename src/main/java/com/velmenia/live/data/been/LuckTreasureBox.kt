/*
 * Holds one lucky treasure box result: the winner's display details and levels, the diamonds won,
 * and the non-null list of gift items in the box.
 */
package com.velmenia.live.data.been

import com.velmenia.live.data.been.task.PushTaskBoxGiftItem

data class LuckTreasureBox(var nickName: String? = null,
                           var headImgUrl: String? = null,
                           var vipLevel: Int = 0,
                           var luckLevel: Int = 0,
                           var winDiamond: Int = 0,
                           var winMemberId: Long = 0,
                           val giftList: List<PushTaskBoxGiftItem>)
