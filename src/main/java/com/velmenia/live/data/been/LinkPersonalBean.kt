package com.velmenia.live.data.been

/**
 *
 * @property applyId Int? 申请id
 * @property connectRoomId String? 接通的房间id
 * @property id Int? 用户id
 * @property nickName String? 用户昵称
 * @property profilePicture String? 用户头像
 */
data class LinkPersonalBean(
    var applyId: Int? = null,
    var connectRoomId: String? = null,
    var id: Int? = null,
    var nickName: String? = null,
    var profilePicture: String? = null
)
