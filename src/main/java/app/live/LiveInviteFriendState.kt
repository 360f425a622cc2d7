/*
 * Immutable state starting at page 1, with an empty id list, an empty contact map and idle
 * loading.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

data class LiveInviteFriendState(
    val page: Int = 1,
    val list: List<String> = listOf(),
    val data: Map<String, ContactBean> = emptyMap(),
    val loading: LoadStatus = LoadStatus.IDLE
)
