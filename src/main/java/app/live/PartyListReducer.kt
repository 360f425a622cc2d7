/*
 * Reduces party-list actions into a new PartyListState, starting from a default state when none
 * exists yet. There are two ordered id lists, normalIds and createTimeIds, and sortField chooses
 * which one an action touches. They hold room numbers plus marker ids such as "id_banner",
 * "id_empty", "id_error", "id_more_loading" and "id_no_more", while rooms maps room numbers to
 * their items. Refreshes rebuild a list from page 1, later pages append unseen ids and advance
 * page, and errors swap in markers. Banner actions place or keep the banner row at the head of
 * normalIds, and load statuses are stored per string key.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

object PartyListReducer {

    /**
     * Actions not matched below return the incoming state, or a fresh default when prevState is
     * null.
     */
    fun reduce(action: Action, prevState: PartyListState?): PartyListState {
        var state = prevState ?: PartyListState()
        when (action) {
            is PartyAction -> if (action.initial) {
                // Only an initial PartyAction marks its key LOADING; a non-initial one leaves the
                // state unchanged.
                state = state.copy(
                    statuses = state.statuses.putStatus(
                        "key_party_list_${action.sIdx}",
                        LoadStatus.LOADING
                    )
                )
            }
            is PartyListPageAction -> {
                if (action.isRefresh) {
                    state = if (action.items.isEmpty()) {
                        // An empty createTime refresh shows only the empty marker and keeps rooms.
                        // An empty normal refresh also clears rooms, and it shows the banner row
                        // instead of the empty marker when banners are loaded.
                        if (action.sortField == "createTime") {
                            state.copy(
                                page = 1,
                                createTimeIds = listOf("id_empty"),
                                statuses = state.statuses.putStatus(
                                    "key_party_list_${action.sortField}",
                                    LoadStatus.SUCCESS
                                )
                            )
                        } else {
                            state.copy(
                                page = 1,
                                normalIds = if (state.banners.isNotEmpty()) listOf("id_banner") else listOf(
                                    "id_empty",
                                ),
                                rooms = emptyMap(),
                                statuses = state.statuses.putStatus(
                                    "key_party_list_${action.sortField}",
                                    LoadStatus.SUCCESS
                                )
                            )
                        }
                    } else {
                        // 不足一页时说明没有更多数据
                        val loadMore = action.items.size >= 20
                        // For example, 20 items give 20 room ids followed by "id_more_loading",
                        // while 19 items give 19 ids followed by "id_no_more".
                        if (action.sortField == "createTime") {
                            val newCreateTimeIds =
                                mutableListOf(*action.items.map { it.roomNo.toString() }.toTypedArray())
                            val finalCreateTimeIds =
                                if (loadMore) newCreateTimeIds + listOf("id_more_loading") else newCreateTimeIds + listOf(
                                    "id_no_more"
                                )
                            // A createTime refresh merges these items into the existing rooms,
                            // as the normal refresh below does.
                            state.copy(
                                page = 1,
                                createTimeIds = finalCreateTimeIds,
                                rooms = state.rooms + action.items.map { it.roomNo.toString() to it },
                                statuses = state.statuses.putStatus(
                                    "key_party_list_${action.sortField}",
                                    LoadStatus.SUCCESS
                                )
                            )
                        } else {
                            // The ids keep the server's order; the list is mutable so the banner
                            // row can be put in front when banners exist.
                            val newNormalIds =
                                mutableListOf(*action.items.map { it.roomNo.toString() }.toTypedArray())
                            if (state.banners.isNotEmpty()) {
                                newNormalIds.add(0, "id_banner")
                            }
                            val finalIds =
                                if (loadMore) newNormalIds + listOf("id_more_loading") else newNormalIds + listOf(
                                    "id_no_more"
                                )
                            // rooms is merged, not replaced: entries from earlier loads stay, and
                            // an item with an existing room number overwrites the old entry.
                            state.copy(
                                page = 1,
                                normalIds = finalIds,
                                rooms = state.rooms + action.items.map { it.roomNo.toString() to it },
                                statuses = state.statuses.putStatus(
                                    "key_party_list_${action.sortField}",
                                    LoadStatus.SUCCESS
                                )
                            )
                        }
                    }
                } else {

                    // An empty later page drops the loading marker and ends the list with
                    // "id_no_more"; page stays unchanged.
                    state = if (action.items.isEmpty()) {
                        if (action.sortField == "createTime") {
                            val noMoreIds =
                                state.createTimeIds.filterNot { it == "id_more_loading" }
                            state.copy(createTimeIds = noMoreIds + listOf("id_no_more"))
                        } else {
                            val noMoreIds = state.normalIds.filterNot { it == "id_more_loading" }
                            state.copy(normalIds = noMoreIds + listOf("id_no_more"))
                        }
                    } else {
                        if (action.sortField == "createTime") {
                            val randomIds =
                                mutableListOf(*action.items.map { it.roomNo.toString() }.toTypedArray())
                            // Ids already listed are dropped, so a room repeated across pages
                            // keeps its first position while its rooms entry still takes the new
                            // item. For example, [1, 2, more] plus a page [2, 3] becomes [1, 2, 3,
                            // more], and page goes up by one.
                            randomIds.removeAll { state.createTimeIds.contains(it) }
                            val finalCreateTimeIds =
                                state.createTimeIds.filterNot { it == "id_more_loading" }
                            state.copy(
                                page = state.page + 1,
                                createTimeIds = finalCreateTimeIds + randomIds + listOf("id_more_loading"),
                                rooms = state.rooms + action.items.map { it.roomNo.toString() to it }
                            )
                        } else {
                            val randomIds =
                                mutableListOf(*action.items.map { it.roomNo.toString() }.toTypedArray())
                            randomIds.removeAll { state.normalIds.contains(it) }
                            val finalIds = state.normalIds.filterNot { it == "id_more_loading" }
                            state.copy(
                                page = state.page + 1,
                                normalIds = finalIds + randomIds + listOf("id_more_loading"),
                                rooms = state.rooms + action.items.map { it.roomNo.toString() to it }
                            )
                        }
                    }
                }
            }
            is PartyListErrorAction -> {
                // A failed refresh replaces the chosen list with a single "id_error" row and
                // empties rooms.
                state = if (action.isRefresh) {
                    if (action.sortField == "createTime") {
                        state.copy(
                            page = 1,
                            createTimeIds = listOf("id_error"),
                            rooms = emptyMap(),
                            statuses = state.statuses.putStatus(
                                "key_party_list_${action.sortField}",
                                LoadStatus.FAILURE
                            )
                        )
                    } else {
                        state.copy(
                            page = 1,
                            normalIds = listOf("id_error"),
                            rooms = emptyMap(),
                            statuses = state.statuses.putStatus(
                                "key_party_list_${action.sortField}",
                                LoadStatus.FAILURE
                            )
                        )
                    }
                } else {
                    // A failed later page strips any loading or no-more marker before appending
                    // one "id_no_more", so the marker never repeats and the room ids already shown
                    // stay.
                    if (action.sortField == "createTime") {
                        state.copy(
                            createTimeIds = state.createTimeIds.filterNot { it == "id_more_loading" || it == "id_no_more" } + listOf("id_no_more"),
                            statuses = state.statuses.putStatus(
                                "key_party_list_${action.sortField}",
                                LoadStatus.FAILURE
                            )
                        )
                    } else {
                        state.copy(
                            normalIds = state.normalIds.filterNot { it == "id_more_loading" || it == "id_no_more" } + listOf("id_no_more"),
                            statuses = state.statuses.putStatus(
                                "key_party_list_${action.sortField}",
                                LoadStatus.FAILURE
                            )
                        )
                    }
                }
            }
            is LoadPartyBannerAction -> {
                // Banner loading only records a status; rows are untouched until a result arrives.
                state = state.copy(
                    statuses = state.statuses.putStatus(
                        "key_party_banner",
                        LoadStatus.LOADING
                    )
                )
            }
            is PartyBannerResultAction -> state = state.copy(
                normalIds = if (action.data.isNotEmpty()) {
                    // The choice rests on the banners just received. If only the empty placeholder
                    // is shown, the banner becomes the sole row.
                    if (state.normalIds.contains("id_empty"))
                        listOf("id_banner")
                    else if (state.normalIds.firstOrNull() == "id_banner")
                        // A list already led by the banner row keeps a single banner row at index
                        // 0 instead of gaining a second one.
                        state.normalIds.replaceAt(0, "id_banner")
                    else
                        listOf("id_banner") + state.normalIds
                } else {
                    // With no banners received, normalIds stays as it is, so an existing banner
                    // row is not removed here.
                    state.normalIds
                },
                banners = action.data,
                statuses = state.statuses.putStatus(
                    "key_party_banner",
                    LoadStatus.SUCCESS
                )
            )
            is PartyBannerErrorAction -> {
                // A banner failure records only the status; rows and stored banners stay as they
                // were.
                state = state.copy(
                    statuses = state.statuses.putStatus(
                        "key_party_banner",
                        LoadStatus.FAILURE
                    )
                )
            }
            is PartySuperAdminResetCoverAction -> {
                // Rooms are keyed by the room number's string form, the same form used for the
                // ids. An unknown room number leaves the state unchanged; a known one keeps every
                // field except the cover, which becomes a fixed default image URL.
                val oldData = state.rooms["${action.roomNo}"]
                if (oldData != null) {
                    state = state.copy(
                        rooms = state.rooms.putEntry(
                            "${action.roomNo}",
                            oldData.copy(roomImageUrl = "http://img.example/default_header.png")
                        ),
                    )
                }
            }
        }
        return state
    }
}
