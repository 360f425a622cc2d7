/*
 * Immutable state for a paged friends screen; change it with copy to update the page, the string
 * list, the ContactBean map or the load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

data class LiveContactFriendsState(
    /** 分页 (默认第一页) */
    val page: Int = 1,
    /** 数据列表 */
    val list: List<String> = emptyList(),
    /** 数据 */
    val data: Map<String, ContactBean> = emptyMap(),
    /** 加载状态 */
    val loading: LoadStatus = LoadStatus.IDLE
)
