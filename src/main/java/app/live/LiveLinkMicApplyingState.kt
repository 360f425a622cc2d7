/*
 * Immutable state for a paged mic waiting list: page 1, an empty list, an empty map and IDLE
 * loading by default.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.MicWaitingListBeen

data class LiveLinkMicApplyingState(
    val page: Int = 1,

    val data: Map<String, MicWaitingListBeen.MicWaitingItemBean> = emptyMap(),
    val list: List<String> = emptyList(),

    val loading: LoadStatus = LoadStatus.IDLE
)
