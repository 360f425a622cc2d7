/*
 * Immutable paging state holding an ordered string list, live items keyed by string and per-key
 * load statuses; page starts at 1.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean

data class LineState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val data: Map<String, LiveListPageBean.LiveItemPageBean> = emptyMap(),
        val loading: Map<String, LoadStatus> = emptyMap()
) {
    companion object
}
