/*
 * Immutable state for paged private invite lists, defaulting to page 1, empty collections and IDLE
 * loading.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.UserListBean

data class LivePrivateInviteListsState(
    val page: Int = 1,

    val list: List<String> = emptyList(),

    val data: Map<String, UserListBean.ContentBean> = emptyMap(),

    val loading: LoadStatus = LoadStatus.IDLE
)
