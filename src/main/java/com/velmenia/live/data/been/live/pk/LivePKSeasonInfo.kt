/*
 * Every field is nullable and defaults to null, so any subset can be given at construction.
 */
package com.velmenia.live.data.been.live.pk

data class LivePKSeasonInfo(
        val totalNumber: Int? = null,//总pk次数
        val winNumber: Int? = null,//胜利次数
        val winRate: String? = null,//胜率
        val seasonStartTime: Long? = null,//赛季开始时间
        val seasonEndTime: Long? = null,//赛季结束时间
        val totalIncome: Int? = null//累计收入
)
