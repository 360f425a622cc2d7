/*
 * Holds one user's profile, level and live-room or PK figures as a single record, built either
 * directly or through two factory functions. Each factory copies the profile fields its source
 * provides and explicitly sets every count, time and room field to zero, so callers must fill
 * those later by copy or constructor.
 */
package com.velmenia.live.data.been

/**
 * Every field has a default, so a bare IMUserInfo() is valid; identity is the only var and can be
 * changed in place without copy.
 */
data class IMUserInfo(
    val id: Int = 0,
    val memberId: Int = 0,
    // 昵称
    val nickName: String? = "",
    // 头像
    val profilePicture: String? = "",
    val headframeUrl: String? = null,
    //会员等级
    val memberLevel: Int = 0,
    //财富等级
    val financeLevel: Int = 0,
    //vip等级
    val vipLevel: Int = 0,
    //身份表示
    var identity: Int = 0,
    val fbName: String? = null,
    val fbLevel: Int = 0,
    val diamondNum: Int = 0,
    val goldBeanNum: Int = 0,
    val goldBalance: Int = 0,
    val pkStartTime: Long = 0L,
    val pkEndTime: Long = 0L,
    val punishEndTime: Long = 0L,
    val isCrit: Int = 0,
    val totalPkIncome: Int = 0,
    val income: Int = 0,
    val applyId: Int = 0,
    val connectRoomId: Int = 0,
    val roomId: Int = 0,
    val roomNo: Int = 0
) {
    companion object {
        /**
         * memberId is filled from the same id as id, so a UserBean with id 42 yields id 42 and
         * memberId 42.
         */
        fun from(data: UserBean): IMUserInfo {
            val result = IMUserInfo(
                id = data.id,
                memberId = data.id,
                nickName = data.nickName,
                profilePicture = data.profilePicture,
                headframeUrl = data.headframeUrl,
                memberLevel = data.memberLevel,
                financeLevel = data.financeLevel,
                vipLevel = data.vipLevel,
                identity = data.identity,
                fbName = data.fbName,
                fbLevel = data.fbLevel,
                diamondNum = 0,
                goldBeanNum = 0,
                goldBalance = 0,
                pkStartTime = 0,
                pkEndTime = 0,
                punishEndTime = 0,
                isCrit = 0,
                totalPkIncome = 0,
                income = 0,
                applyId = 0,
                connectRoomId = 0,
                roomId = 0,
                roomNo = 0
            )
            return result
        }

        /**
         * Unlike the UserBean overload, memberId and identity stay 0 and fbName null; a null
         * financeLevel is turned into 0, so id 42 yields id 42, memberId 0.
         */
        fun from(data: UserListBean.ContentBean): IMUserInfo {
            val result = IMUserInfo(
                id = data.id,
                memberId = 0,
                nickName = data.nickName,
                profilePicture = data.profilePicture,
                headframeUrl = data.headframeUrl,
                memberLevel = data.memberLevel,
                financeLevel = data.financeLevel ?: 0,
                vipLevel = data.vipLevel,
                identity = 0,
                fbName = null,
                fbLevel = 0,
                diamondNum = 0,
                goldBeanNum = 0,
                goldBalance = 0,
                pkStartTime = 0,
                pkEndTime = 0,
                punishEndTime = 0,
                isCrit = 0,
                totalPkIncome = 0,
                income = 0,
                applyId = 0,
                connectRoomId = 0,
                roomId = 0,
                roomNo = 0
            )
            return result
        }
    }
}
