/*
 * Holds one multi-audio room's details with integer flags, and works out the viewer's identity
 * code from the owner id and the admin and host flags.
 */
package com.velmenia.live.data.been

import com.velmenia.live.core.utils.getUser

data class LiveMultiAudioRoomInfo (
    val introduction: String? = "",
    val barragePrice: Int = 0,
    val diamondNum: Int = 0,
    val goldBeanNum: Int = 0,
    val isFollowMember: Int = 0,
    val isShutUp: Int = 0,
    val roomId: Int = 0,
    val roomName: String = "",
    val roomNo: Int = 0,
    val roomOwnerId: Int = 0,
    val roomOwnerNickName: String? = "",
    val roomOwnerProfilePicture: String? = "",
    val vipLevel: Int = 0,
    val headframeUrl: String? = "",
    val isAdmin: Int = 0,
    val isHost: Int = 0
) {
    // 4 管理员+主持 2房主 3主持 1管理员 0其他
    val identity: Int get() = when {
        // The owner check runs first, so an owner with the admin or host flag set still gets 2.
        roomOwnerId == getUser().id -> 2   //owner
        isAdmin == 1 && isHost == 1 -> 4   //管理员+主持
        isAdmin == 1   -> 1   //管理员
        isHost == 1    -> 3   //内部主持人
        else -> 0
    }
}
