/*
 * A redux reducer for the popular live-room list. list holds the display order as string keys:
 * room numbers or the markers id_banner, id_empty, id_more_loading and id_no_more. data maps
 * room-number strings to LiveItemPageBean. Loading progress is tracked under two keys,
 * key_popular_list and key_popular_banner. A null state starts from PopularListState() defaults,
 * and unknown actions return it unchanged.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

object PopularListReducer {
    @JvmStatic
    fun reduce(action: Action, state: PopularListState?): PopularListState {
        var currentState = state ?: PopularListState()

        when (action) {
            is PopularListRefreshAction -> {
                // Only a refresh marks the list as loading. A non-refresh request leaves state
                // untouched.
                if (action.isRefresh) {
                    currentState = currentState.copy(
                        loading = currentState.loading.putStatus("key_popular_list", LoadStatus.LOADING)
                    )
                }
            }
            is PopularResultAction -> {
                if (action.initial) {
                    if (action.data.isEmpty()) {
                        // An empty first page leaves a banner row if banners are loaded, otherwise
                        // an id_empty row. It also clears data and resets page to 1.
                        currentState = currentState.copy(
                            page = 1,
                            list = if (currentState.banners.isNotEmpty()) listOf("id_banner") else listOf("id_empty"),
                            data = emptyMap<String, LiveListPageBean.LiveItemPageBean>(),
                            loading = currentState.loading.putStatus("key_popular_list", LoadStatus.SUCCESS)
                        )
                    } else {
                        // The trailing marker depends on page size. With 12 rooms the list ends in
                        // id_no_more; with 20 or more it ends in id_more_loading.
                        val hasMore = action.data.size < 20
                        val roomNos = action.data.map { it.roomNo.toString() }
                        var newList = roomNos
                        if (currentState.banners.isNotEmpty()) {
                            // With banners loaded, index 0 is given to plusElementAt for the
                            // banner row, ahead of the room keys.
                            newList = newList.plusElementAt(0, "id_banner")
                        }
                        // Handle empty state
                        if (newList.isEmpty() && currentState.banners.isEmpty()) {
                            newList = listOf("id_empty")
                        }
                        // Add loading or no-more indicator
                        newList = newList.plus(if (hasMore) "id_no_more" else "id_more_loading")
                        // A first page replaces data entirely. If the same room number appears
                        // twice in one page, the later item wins.
                        val newData = emptyMap<String, LiveListPageBean.LiveItemPageBean>()
                            .plus(action.data.map { it.roomNo.toString() to it })
                        currentState = currentState.copy(
                            page = 1,
                            list = newList,
                            data = newData,
                            loading = currentState.loading.putStatus("key_popular_list", LoadStatus.SUCCESS)
                        )
                    }
                } else {
                    // An empty later page swaps the loading marker for id_no_more. page does not
                    // advance.
                    if (action.data.isEmpty()) {
                        currentState = currentState.copy(
                            list = currentState.list.minus("id_more_loading").plus("id_no_more")
                        )
                    } else {
                        val newRoomNos = action.data.map { it.roomNo.toString() }
                        // Room numbers already in list are dropped from the new keys to avoid
                        // duplicate rows. Their data entries are still overwritten below with the
                        // newer items.
                        val filteredNewRoomNos = newRoomNos.toMutableList().apply {
                            removeAll(currentState.list)
                        }
                        val newPage = currentState.page + 1
                        // The loading marker is moved back to the end, so later pages append
                        // before it. For example, [7, id_more_loading] plus rooms 9 and 7 becomes
                        // [7, 9, id_more_loading], whatever the page size.
                        val newList = currentState.list
                            .minus("id_more_loading")
                            .plus(filteredNewRoomNos)
                            .plus("id_more_loading")
                        val newData = currentState.data
                            .plus(action.data.map { it.roomNo.toString() to it })
                        currentState = currentState.copy(
                            page = newPage,
                            list = newList,
                            data = newData
                        )
                    }
                }
            }
            is PopularErrorAction -> {
                // A failed first load leaves a single id_empty row and drops any banner row, even
                // if banners exist.
                if (action.initial) {
                    currentState = currentState.copy(
                        page = 1,
                        list = listOf("id_empty"),
                        data = emptyMap<String, LiveListPageBean.LiveItemPageBean>(),
                        loading = currentState.loading.putStatus("key_popular_list", LoadStatus.FAILURE)
                    )
                } else {
                    // A failed later page keeps the existing rows and ends the list with
                    // id_no_more.
                    currentState = currentState.copy(
                        list = currentState.list.minus("id_more_loading").plus("id_no_more"),
                        loading = currentState.loading.putStatus("key_popular_list", LoadStatus.FAILURE)
                    )
                }
            }
            is PopularBannerRequestAction -> {
                currentState = currentState.copy(
                    loading = currentState.loading.putStatus("key_popular_banner", LoadStatus.LOADING)
                )
            }
            is PopularBannerResultAction -> {
                // If banners exist before or after this result, an id_empty list becomes just
                // [id_banner]. An existing banner row is replaced through replaceAt at index 0;
                // otherwise index 0 goes to plusElementAt. Because old banners count, an empty new
                // result still keeps the banner row.
                currentState = currentState.copy(
                    list = if (currentState.banners.isNotEmpty() || action.data.isNotEmpty()) {
                        if (currentState.list.contains("id_empty")) listOf("id_banner")
                        else if (currentState.banners.isNotEmpty()) currentState.list.replaceAt(0, "id_banner")
                        else currentState.list.plusElementAt(0, "id_banner")
                    } else {
                        currentState.list
                    },
                    banners = action.data,
                    loading = currentState.loading.putStatus("key_popular_banner", LoadStatus.SUCCESS)
                )
            }
            else -> Unit // Ignore unknown actions
        }

        return currentState
    }
}
