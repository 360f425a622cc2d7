/*
 * Immutable paged state for a user list: page, string keys, user map, total count and load status.
 * It defaults to page one, empty collections and IDLE.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.UserListBean

data class LiveMemberListState2(
    val page: Int = 1,
    val list: List<String> = emptyList(),
    val data: Map<String, UserListBean.ContentBean> = emptyMap(),
    val totalCount: Int = 0,
    val loading: LoadStatus = LoadStatus.IDLE
) {

    companion object DefaultArgs {
    }
}
