/*
 * Holds the system message list state. It stores the current page, the ordered message ids, a
 * content map keyed by those ids and a loading status that starts IDLE.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.letter.SystemMsgListBean

data class SystemMsgState(
    val page: Int = 1,
    val list: List<String> = listOf(),
    val data: Map<String, SystemMsgListBean.MessageContent> = mapOf(),
    val loading: LoadStatus = LoadStatus.IDLE
)
