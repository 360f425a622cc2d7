/*
 * Bundles current, boxEndTime, nextGiftPool and a list of box entries, all immutable.
 */
package com.velmenia.live.data.been

data class TreasureLuckBoxInfo(val current: Int, val boxEndTime: Long, val nextGiftPool: Int, val boxList: List<LuckBoxRespNewSubDto>)
