/*
 * Immutable state that starts at page 1, with an empty string list, an empty ContactBean map and
 * IDLE status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

data class LiveContactFollowsState(
    val page: Int = 1,
    val list: List<String> = emptyList(),
    val data: Map<String, ContactBean> = emptyMap(),
    val loading: LoadStatus = LoadStatus.IDLE,
)
