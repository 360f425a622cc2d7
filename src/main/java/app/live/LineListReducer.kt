/*
 * Folds actions into the LineState of the guest-live (line) room list. The state holds ordered row
 * ids (room numbers plus marker ids that HomeCache resolves), the rooms keyed by room number, the
 * last page loaded, and the load status under "key_line_list". A refresh replaces the state, while
 * a later page appends to it. An action this reducer does not handle returns the state unchanged,
 * or a default LineState when there was none.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

object LineListReducer {
    @JvmStatic
    fun reduce(action: Action, state: LineState?): LineState {
        var s = state ?: LineState()
        when (action) {
            is BooleanAction -> {
                if (action.initial) {
                    // Only an initial request marks the list as loading; a next-page request
                    // leaves the state as it is.
                    s = s.copy(loading = s.loading.putStatus("key_line_list", LoadStatus.LOADING))
                }
            }
            is LineListLoadedAction -> {
                if (action.isRefresh) {
                    s = if (action.items.isEmpty()) {
                        s.copy(
                            page = 1,
                            list = listOf("id_empty"),
                            data = mapOf(),
                            loading = s.loading.putStatus("key_line_list", LoadStatus.SUCCESS)
                        )
                    } else {
                        // A page shorter than 20 rows counts as the last one. For example, 12
                        // rooms give 12 ids followed by "id_no_more", while 20 rooms end with
                        // "id_more_loading".
                        val isCompleted = action.items.size < 20
                        s.copy(
                            page = 1,
                            list = if (isCompleted) {
                                action.items.map { it.roomNo.toString() } + "id_no_more"
                            } else {
                                action.items.map { it.roomNo.toString() }  + "id_more_loading"
                            },
                            data = mapOf<String, LiveListPageBean.LiveItemPageBean>() + action.items.map { it.roomNo.toString() to it },
                            loading = s.loading.putStatus("key_line_list", LoadStatus.SUCCESS)
                        )
                    }
                } else {
                    s = if (action.items.isEmpty()) {
                        // The page number and the load status stay as they were.
                        s.copy(list = s.list.minus("id_more_loading").plus("id_no_more"))
                    } else {
                        // Rooms already listed are dropped from the ids so each room shows once,
                        // though their data entries are still replaced below.
                        val patchList = action.items.map { it.roomNo.toString() }.toMutableList()
                        val i = patchList.iterator()
                        while (i.hasNext()) {
                            if (s.list.contains(i.next())) { i.remove() }
                        }
                        s.copy(
                            page = s.page + 1,
                            list = s.list.minus("id_more_loading") + patchList + "id_more_loading",
                            data = s.data + action.items.map { it.roomNo.toString() to it }
                        )
                    }
                }
            }
            is LineListErrorAction -> {
                if (action.isRefresh) {
                    s = s.copy(
                        page = 1,
                        list = listOf("id_error"),
                        data = mapOf(),
                        loading = s.loading.putStatus("key_line_list", LoadStatus.FAILURE)
                    )
                } else {
                    // The rows already shown stay; the list just ends.
                    s = s.copy(
                        list = s.list.minus("id_more_loading") + "id_no_more",
                        loading = s.loading.putStatus("key_line_list", LoadStatus.FAILURE)
                    )
                }
            }
        }
        return s
    }
}
