/*
 * Read-only state for a rank list: page from 1, two string lists, RankInfo keyed by string, and
 * load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.live.multiaudio.RankInfo

data class LiveRankState(
        val page: Int = 1,
        val list: List<String> = listOf(),
        val top3: List<String> = listOf(),
        val data: Map<String, RankInfo> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE) {
    /**
     * The empty companion lets extension members be declared on LiveRankState.Companion.
     */
    companion object
}
