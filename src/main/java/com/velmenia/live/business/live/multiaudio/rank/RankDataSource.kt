/*
 * Serves one room's rank rows to the pager by slicing the view model's current states list and
 * turning each id into a UWrapper. It keeps no copy of the list, so it reflects whatever states
 * holds at load time.
 */
package com.velmenia.live.business.live.multiaudio.rank

import app.live.ItemTypeIds
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.UWrapper
import app.live.safeSubList
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import kotlin.math.max

class RankDataSource(val factory: RankDataSourceFactory) : ItemPositionalDataSource() {
    /**
     * The count is the id list length, markers included, or 0 when the room has no state.
     */
    override fun countItems(): Int = factory.viewModel.states[factory.roomNo]?.list?.size ?: 0

    override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
        val state = factory.viewModel.states[factory.roomNo]
        return (state?.list ?: emptyList()).safeSubList(
            max(0, startPosition),
            (startPosition + loadCount).coerceAtMost((state?.list ?: emptyList()).size)
        ).map {
            // A HomeCache entry takes priority. Otherwise id_top becomes the top-three header, and
            // any other id becomes a rank row whose info is null if data has no entry for it, as
            // for marker ids.
            HomeCache[it] ?: when (it) {
                "id_top" -> UWrapper(
                    type = ItemTypeIds.rankTop3Type,
                    id = it,
                    liveMultiAudioRankTop3 = top3Infos()
                )
                else -> UWrapper(
                    type = ItemTypeIds.rankType,
                    id = it,
                    liveMultiAudioRank = state?.data?.get(it)
                )
            }
        }
    }

    /**
     * Top-three ids that have no data entry are dropped.
     */
    fun top3Infos(): List<RankInfo> =
        (factory.viewModel.states[factory.roomNo]?.top3 ?: emptyList()).mapNotNull { id ->
            return@mapNotNull factory.viewModel.states[factory.roomNo]?.data?.get(id)
        }
}
