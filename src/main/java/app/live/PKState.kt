/*
 * Immutable paging state with HomePkInfo entries keyed by string, an ordered key list and per-key
 * load statuses.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.HomePkInfo

data class PKState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val data: Map<String, HomePkInfo> = emptyMap(),
        val loading: Map<String, LoadStatus> = emptyMap()
) {
    companion object
}
