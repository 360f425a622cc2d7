/*
 * Immutable screen state with an id, a new-message count, a string list, square beans keyed by
 * string, live items and a load status. Its defaults describe an empty, idle state.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

data class DynamicFollowState(
        val pageDynamicIdUid: Int = 0,
        val newMessageCount: Int = 0,
        val list: List<String> = emptyList(),
        val dataSquare: Map<String, DynamicSquareBean> = emptyMap(),
        val dataLive: List<LiveListPageBean.LiveItemPageBean> = emptyList(),
        val loading: LoadStatus = LoadStatus.IDLE
) {
    companion object
}
