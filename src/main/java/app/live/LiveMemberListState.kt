/*
 * Immutable state for a paged member list: the page starting at 1, string keys in list, beans
 * keyed by string in data, and a load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.UserListBean

data class LiveMemberListState(
        val page: Int = 1,
        val data: Map<String, UserListBean.ContentBean> = emptyMap(),
        val list: List<String> = emptyList(),
        val loading: LoadStatus = LoadStatus.IDLE
)
