/*
 * Carries one round's outcome: the lucky-win flag plus each item's result.
 */
package com.velmenia.live.data.been.game

import java.util.ArrayList

data class PlayCrazyCarResultBean(
        var winLuckyFlag: Int = 0, // 中奖类型，1-摇到爆炸 其它-普通中奖
        var winItems: ArrayList<WinItemBean>? = null
)
