/*
 * Holds a room's gift income during a PK, built from an IMUserInfo message by from().
 */
package com.velmenia.live.data.been.live.pk

import com.velmenia.live.data.been.IMUserInfo

data class LivePKingGiftInfo(
    val roomNo: Int,
    val income: Int,
    val totalPkIncome: Int, // PK 期间总收益
    val isCrit: Int // 是否是暴击
) {

    companion object {
        /**
         * Copies the four same-named fields unchanged, with no checks.
         */
        fun from(imMessage: IMUserInfo): LivePKingGiftInfo {
            return LivePKingGiftInfo(
                roomNo = imMessage.roomNo,
                income = imMessage.income,
                totalPkIncome = imMessage.totalPkIncome,
                isCrit = imMessage.isCrit,
            )
        }
    }
}
