/*
 * Turns explore actions into a new immutable ExploreState. The list field is an ordered list of
 * string ids that mixes room numbers with fixed marker ids for headers, footers and empty or error
 * rows. The data field maps each room number to its page bean. Loading status is recorded under
 * "key_explore_list". Country and label results prepend their marker ids to the list, so the final
 * order depends on which of them is already present in the state.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

/**
 * the explore reducer to handle the explore actions.
 */
object ExploreReducer {

    operator fun invoke(action: Action, state: ExploreState?): ExploreState {
        // A null state starts from the default ExploreState, so the first action always has a
        // state to copy.
        var s = state ?: ExploreState()

        when (action) {
            is ExploreAction -> {
                // Only an initial request marks the list as loading; later page requests leave the
                // status unchanged.
                if (action.initial) {
                    s = s.copy(
                            loading = s.loading.putStatus("key_explore_list", LoadStatus.LOADING)
                    )
                }
            }

            is ExploreResultAction -> {
                if (action.initial) {
                    if (action.data.isEmpty()) {
                        var list = emptyList<String>()

                        if (list.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_hot_live")
                        }

                        if (s.country.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_country").plusElementAt(0, "id_country_header")
                        }

                        if (s.labels.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_live_label")
                        }

                        // With no rooms, the list keeps only the header markers, or falls back to
                        // the single id_empty row when nothing else applies.
                        s = s.copy(
                                page = 1,
                                list = if (list.isNotEmpty()) list else CollectionUtils2.singletonList("id_empty"),
                                data = emptyMap(),
                                loading = s.loading.putStatus("key_explore_list", LoadStatus.SUCCESS)
                        )
                    } else {
                        // Each plusElementAt(0, …) puts its id at the head, so the one applied
                        // last ends up first. For rooms 7 and 9 with both countries and labels,
                        // the list becomes [id_live_label, id_country_header, id_country,
                        // id_hot_live, 7, 9, id_more_loading].
                        var list = action.data.map { it.roomNo.toString() }

                        if (list.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_hot_live")
                        }

                        if (s.country.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_country").plusElementAt(0, "id_country_header")
                        }

                        if (s.labels.isNotEmpty()) {
                            list = list.plusElementAt(0, "id_live_label")
                        }

                        // A first page resets the page to 1 and replaces the data map, rather than
                        // merging into it.
                        s = s.copy(
                                page = 1,
                                list = list.plusElement("id_more_loading"),
                                data = emptyMap<String, LiveListPageBean.LiveItemPageBean>()
                                        .putAllPairs(action.data
                                                .map {
                                                    it.roomNo.toString() to it
                                                }),
                                loading = s.loading.putStatus("key_explore_list", LoadStatus.SUCCESS)
                        )
                    }
                } else {
                    // An empty later page ends paging: the loading footer is swapped for
                    // id_no_more.
                    if (action.data.isEmpty()) {
                        s = s.copy(
                                list = s.list.minusElement("id_more_loading").plusElement("id_no_more")
                        )
                    } else {
                        // A non-empty later page strips the footer, appends the new room ids,
                        // re-adds the footer, bumps the page and merges the beans by room number.
                        s = s.copy(
                                page = s.page + 1,
                                list = s.list.minusElement("id_more_loading")
                                        .plus(action.data.map { it.roomNo.toString() })
                                        .plusElement("id_more_loading"),
                                data = s.data.putAllPairs(action.data.map {
                                    it.roomNo.toString() to it
                                })
                        )
                    }
                }
            }

            is ExploreErrorAction -> {
                // An initial failure replaces the whole list with a single id_error row and clears
                // the data.
                if (action.initial) {
                    s = s.copy(
                            page = 1,
                            list = CollectionUtils2.singletonList("id_error"),
                            data = emptyMap(),
                            loading = s.loading.putStatus("key_explore_list", LoadStatus.FAILURE)
                    )
                } else {
                    // A failed later page keeps the loaded rows and swaps the footer for id_no_more.
                    s = s.copy(
                            list = s.list.minusElement("id_more_loading").plusElement("id_no_more"),
                            loading = s.loading.putStatus("key_explore_list", LoadStatus.FAILURE)
                    )
                }
            }

            is ExploreCountryResultAction -> {
                // Inserts the country rows ahead of the current list, header first. The label row
                // goes back in front when labels are already known, because it must lead the list.
                val header = s.list.insertElementAt(0, "id_country").insertElementAt(0, "id_country_header")

                s = s.copy(
                        list = if (s.labels.isNotEmpty()) header.insertElementAt(0, "id_live_label")
                        else header,
                        country = action.data
                )
            }

            is ExploreLabelResultAction -> {
                // Keeps the country rows when a country is already set, then puts the label row at
                // the very top.
                val list = if (s.country.isNotEmpty()) s.list.insertElementAt(0, "id_country").insertElementAt(0, "id_country_header")
                else s.list

                s = s.copy(
                        list = list.insertElementAt(0, "id_live_label"),
                        labels = action.labels
                )
            }
        }

        return s
    }
}
