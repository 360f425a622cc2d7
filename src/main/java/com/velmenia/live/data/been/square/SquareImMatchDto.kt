/*
 * Mutable data holder for one matched user's profile and match time; the name, picture, frame and
 * message fields have no defaults, so every caller must supply them.
 */
package com.velmenia.live.data.been.square

data class SquareImMatchDto(
        var gender: Int? = 0,
        var headframeUrl: String?,
        var isNew: Int = 0,
        var matchDay: String?,
        var matchTime: String?,
        var memberId: Int = 0,
        var rongCloudUserId: Long = 0,
        var roomNo: String? = "",
        var phone: String? = "",
        var memberLevel: Int = 0,
        var nickName: String?,
        var otherMsg: String?,
        var profilePicture: String?,
        var vipLevel: Int = 0
)
