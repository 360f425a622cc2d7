/*
 * Reduces an action and the previous state to a new LiveListState for a paged list of live rooms.
 * A null state starts from a default LiveListState. ids is the ordered list of rows: room numbers
 * as strings plus sentinel keys for loading, end, empty, error and the recommend row. items maps
 * room-number keys to their beans, and the load status is kept under TAG_ID.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

object LiveListReducer {
fun reduce(action: Action, state: LiveListState?): LiveListState =
    when (action) {
        is LabelLiveAction -> {
            val label = state ?: LiveListState()
            // Only an initial load sets LOADING; a request for a later page leaves the state
            // unchanged.
            if (action.initial) label.copy(statuses = label.statuses.putStatus(TAG_ID, LoadStatus.LOADING))
            else label
        }
        is LabelLiveResultAction -> {
            val label = state ?: LiveListState()
            if (action.initial) {
                // An initial result resets page to 1. For example, rooms 101 and 102 give ids
                // ["101", "102", "id_more_loading"] and items keyed "101" and "102". An empty
                // result gives the single row "id_empty".
                if (action.data.isEmpty()) label.copy(
                    page = 1,
                    ids = listOf("id_empty"),
                    items = emptyMap(),
                    statuses = label.statuses.putStatus(TAG_ID, LoadStatus.SUCCESS)
                ) else label.copy(
                    page = 1,
                    ids = action.data.map { "${it.roomNo}" } + "id_more_loading",
                    items = emptyMap<String, LiveListPageBean.LiveItemPageBean>().putAllPairs(
                        action.data.map { "${it.roomNo}" to it }),
                    statuses = label.statuses.putStatus(TAG_ID, LoadStatus.SUCCESS)
                )
            } else {
                // An empty later page ends the list. With labels present, ["101",
                // "id_more_loading"] becomes ["101", ID_LABEL, "id_no_more"]. A non-empty page
                // increments page and moves the loading sentinel to the end, after the new room
                // keys.
                if (action.data.isEmpty()) {
                    val ids = label.ids
                    val labeled = if (label.labels.isNotEmpty()) ids + ID_LABEL else ids
                    label.copy(ids = labeled - "id_more_loading" + "id_no_more")
                } else label.copy(
                    page = label.page + 1,
                    ids = label.ids - "id_more_loading" + action.data.map { "${it.roomNo}" } + "id_more_loading",
                    items = label.items.putAllPairs(action.data.map { "${it.roomNo}" to it })
                )
            }
        }
        is LabelLiveErrorResultAction -> {
            val label = state ?: LiveListState()
            // An initial failure replaces the list with "id_error". A later failure swaps the
            // loading sentinel for a single "id_no_more".
            if (action.initial) label.copy(
                page = 1,
                ids = listOf("id_error"),
                items = emptyMap(),
                statuses = label.statuses.putStatus(TAG_ID, LoadStatus.FAILURE)
            ) else label.copy(
                ids = label.ids - "id_more_loading" - "id_no_more" + "id_no_more",
                statuses = label.statuses.putStatus(TAG_ID, LoadStatus.FAILURE)
            )
        }
        is LabelLiveRecommendAction -> {
            val label = state ?: LiveListState()
            // Labels apply only while no room items are loaded. The list then becomes the
            // recommend row followed by "id_no_more".
            if (label.items.isEmpty()) label.copy(ids = listOf(ID_LABEL) + "id_no_more", labels = action.labels)
            else label
        }
        is EmptyAction -> LiveListState(1, emptyList(), emptyMap(), emptyList(), emptyMap())
        else -> state ?: LiveListState()
    }
}

private const val TAG_ID = "key_label_list"
private const val ID_LABEL = "key_label_live_recommend"
