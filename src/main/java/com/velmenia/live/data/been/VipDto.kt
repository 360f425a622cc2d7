package com.velmenia.live.data.been

import androidx.annotation.Keep

/**
 * The VIP part of a room message: who bought or was given VIP, at which level, and the link of
 * its effect. type tags the kind of event ("vipBuy", "chargeVip") and is set by the receiver.
 */
@Keep
data class VipDto(
        var type: String? = null,
        var profilePicture: String? = null,
        var nickName: String? = null,
        var vipLevel: Int = 0,
        var linkUrl: String? = null
)
