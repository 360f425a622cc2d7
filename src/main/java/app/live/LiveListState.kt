package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean

/**
 * The rooms of one live label (the explore page's label list): the row ids in order (room numbers
 * and marker ids), the rooms by room number, the recommended labels, the last page loaded and the
 * load status per key.
 */
data class LiveListState(
    val page: Int = 1,
    val ids: List<String> = emptyList(),
    val items: Map<String, LiveListPageBean.LiveItemPageBean> = emptyMap(),
    val labels: List<LiveLabel> = emptyList(),
    val statuses: Map<String, LoadStatus> = emptyMap()
)
