package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.dynamic.DynamicItem

/**
 * State of the all-moments feed: ordered ids (with marker ids), the items keyed by id, the last
 * loaded page and the load status.
 */
data class AllDynamicState(
        val page: Int = 1,
        val ids: List<String> = emptyList(),
        val items: Map<String, DynamicItem> = emptyMap(),
        val status: LoadStatus = LoadStatus.IDLE
)
