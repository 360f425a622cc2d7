/*
 * Holds a nullable content list of RoomReceiveRankInfo rows, each of which RankInfo.from can
 * convert.
 */
package com.velmenia.live.data.been.live.multiaudio

data class RoomReceiveRanking(val content: List<RoomReceiveRankInfo>?)
