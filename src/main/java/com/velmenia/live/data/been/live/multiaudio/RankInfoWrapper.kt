/*
 * Holds a nullable list of RankInfo rows, kept apart from the ownRanking and owntotalNumber
 * values.
 */
package com.velmenia.live.data.been.live.multiaudio

data class RankInfoWrapper(
    val rankingList: List<RankInfo>?,
    val ownRanking: Int,
    val owntotalNumber: Int
)
