/*
 * Reports one item's outcome: its bet, multiplier, amount won and win flag.
 */
package com.velmenia.live.data.been.game

data class WinItemBean(
        var itemId: Int = 0,
        var buyAmount: Int = 0,
        var multiple: Int = 0,
        var winAmount: Int = 0, // 中奖金额
        var winFlag: Int = 0 // 中奖标识，1-中奖 其它-未中奖
)
