/*
 * Immutable Redux-style state for PK history paging, starting at page 1 with loading IDLE and an
 * empty list and map.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.live.pk.LivePKHistoryInfo
import com.velmenia.live.data.been.live.pk.LivePKSeasonInfo

data class LivePKHistoryState(
    val page: Int = 1,
    val season: LivePKSeasonInfo = LivePKSeasonInfo(),
    val list: List<String> = emptyList(),
    val data: Map<String, LivePKHistoryInfo> = emptyMap(),
    val loading: LoadStatus = LoadStatus.IDLE
) {
    /**
     * An empty companion lets extension members be declared on the type.
     */
    companion object
}
