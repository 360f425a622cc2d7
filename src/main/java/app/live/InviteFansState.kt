/*
 * Immutable state for a paged contact list, starting at page 1: list holds ids in order, data maps
 * each id to its ContactBean, and loading holds the load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

data class InviteFansState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val data: Map<String, ContactBean> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE
) {
    override fun toString(): String {
        return "LiveInviteFansState(page=$page, list=$list, data=$data, loading=$loading)"
    }
}
