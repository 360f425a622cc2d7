/*
 * Pairs nullable season info with a nullable list of PK history entries.
 */
package com.velmenia.live.data.been.live.pk

data class LivePKHistoryWrapper(
    val seasonInfo: LivePKSeasonInfo?,
    val pkHistoryDetails: List<LivePKHistoryInfo>?
)
