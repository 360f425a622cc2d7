/*
 * Immutable ranking state with a page counter starting at 1, an ordered key list, a top-three key
 * list, RankInfo by key and one load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.live.multiaudio.RankInfo

data class LiveMultiAudioRankState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val top3: List<String> = emptyList(),
        val data: Map<String, RankInfo> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE
) {
    companion object
}
