/*
 * Keeps per-language explore lists in ExploreCountryState as four maps: a page counter, a load
 * status under "key_explore_list_by_language_" plus the language, an ordered list of room ids, and
 * room items keyed by id. The id list also holds marker strings. "id_more_loading" trails a list
 * that can still grow, while "id_no_more", "id_empty" and "id_error" stand for the end, no results
 * and failure. Initial results replace a language's entries, and later pages append to them.
 */
package com.velmenia.live.business.explore.country

import app.live.ExploreByLanguageAction
import app.live.ExploreCountryLoadedAction
import app.live.ExploreCountryState
import app.live.ExploreLanguageErrorAction
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.putEntry
import app.live.replaceValue
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

fun exploreCountryReducer(
    action: Action,
    state: ExploreCountryState?
): ExploreCountryState {
    var newState = state ?: ExploreCountryState()
    when(action) {
        is ExploreByLanguageAction -> {
            // Only initial requests mark the status LOADING; a load-more leaves it as it is.
            if (action.initial) {
                val key = "key_explore_list_by_language_" + action.language

                newState = newState.copy(
                    loading = newState.loading.putEntry(key, LoadStatus.LOADING)
                )
            }
        }
        is ExploreCountryLoadedAction -> {


            if (action.initial) {

                // An empty first page stores a single "id_empty" marker and clears the items, so
                // the list holds no real ids.
                newState = if (action.list.isEmpty()) {
                    newState.copy(
                        pageByCountry = newState.pageByCountry.putEntry(action.language, 1),
                        loading = newState.loading.putEntry(  "key_explore_list_by_language_" +action.language, LoadStatus.SUCCESS),
                        listByCountry = newState.listByCountry.putEntry(action.language, listOf("id_empty")),
                        dataByCountry = newState.dataByCountry.putEntry(action.language, emptyMap())
                    )
                }else {
                    // Ids are roomNo as text with "id_more_loading" appended. For example, rooms 7
                    // and 9 give ["7", "9", "id_more_loading"], and the page counter restarts at
                    // 1.
                    val ids = action.list.map { it.roomNo.toString() }
                    newState.copy(
                        pageByCountry = newState.pageByCountry.putEntry(action.language, 1),
                        loading = newState.loading.putEntry( "key_explore_list_by_language_" +action.language, LoadStatus.SUCCESS),
                        listByCountry = newState.listByCountry.putEntry(action.language, ids.plusElement("id_more_loading")),
                        dataByCountry = newState.dataByCountry.putEntry(
                            action.language,
                            emptyMap<String, LiveListPageBean.LiveItemPageBean>().putAllPairs(action.list.map { it.roomNo.toString() to it })
                        )
                    )
                }
            }else {

                // An empty later page ends the list by swapping the trailing marker for
                // "id_no_more". The page counter and status stay as they are.
                newState = if (action.list.isEmpty()) {
                    newState.copy(
                        listByCountry = newState.listByCountry.replaceValue(action.language) { vs ->
                            vs.withoutElement("id_more_loading").plusElement("id_no_more")
                        }
                    )
                }else {
                    // The loading marker is removed and added again after the new ids so it stays
                    // last. For example, ["7", "id_more_loading"] plus room 9 becomes ["7", "9",
                    // "id_more_loading"], and the page goes from 1 to 2.
                    newState.copy(
                        pageByCountry =  newState.pageByCountry.replaceValue(action.language) {
                            it + 1
                        },
                        listByCountry = newState.listByCountry.replaceValue(action.language) { vs ->
                            vs.withoutElement("id_more_loading").plusAll(action.list.map { it.roomNo.toString() })
                                .plusElement("id_more_loading")
                        },

                        dataByCountry = newState.dataByCountry.replaceValue(action.language) { vs ->
                            vs.putAllPairs(action.list.map { it.roomNo.toString() to it })
                            }

                    )
                }

            }

        }
        is ExploreLanguageErrorAction -> {

            // A failed first load resets the page to 1, drops the items and leaves only an
            // "id_error" marker.
            if (action.initial) {
               newState =  newState.copy(
                   pageByCountry = newState.pageByCountry.putEntry(action.language, 1),
                   loading = newState.loading.putEntry(  "key_explore_list_by_language_" + action.language, LoadStatus.FAILURE),
                   listByCountry = newState.listByCountry.putEntry(action.language, listOf("id_error")),
                   dataByCountry = newState.dataByCountry.putEntry(action.language, emptyMap())
               )
            } else {
                // A failed later page keeps the existing ids and page counter, swaps the trailing
                // loading marker for a single "id_no_more", and marks the status as FAILURE.
                newState =  newState.copy(
                    listByCountry = newState.listByCountry.replaceValue(action.language) { vs ->
                        vs.withoutElement("id_more_loading").withoutElement("id_no_more").plusElement("id_no_more")
                    },
                    loading = newState.loading.putEntry(  "key_explore_list_by_language_" + action.language, LoadStatus.FAILURE)
                )
            }
        }


    }

    // Any other action returns the state unchanged, or a fresh ExploreCountryState when none
    // exists yet.
    return newState
}
