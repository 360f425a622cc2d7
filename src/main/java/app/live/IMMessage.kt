/*
 * One chat message for display: its IM type, plus optional styled text and action, sender, gift
 * and gift recipient.
 */
package app.live

import com.velmenia.live.business.live.im.IMMessageType
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.IMUserInfo

data class IMMessage(
    val type: IMMessageType,
    val text: Spanny? = null,
    val action: Spanny? = null,
    val user: IMUserInfo? = null,
    val gift: GiftListBean? = null,
    val giftReceivedUser: IMUserInfo? = null
)
