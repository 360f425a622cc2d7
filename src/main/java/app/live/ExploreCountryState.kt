/*
 * Immutable per-country explore state: maps keyed by country hold page number, ordered item ids,
 * items by id, and load status.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean

data class ExploreCountryState(
    val pageByCountry: Map<String, Int> = mapOf(),
    val listByCountry: Map<String, List<String>> = mapOf(),
    val dataByCountry: Map<String, Map<String, LiveListPageBean.LiveItemPageBean>> = mapOf(),
    val loading: Map<String, LoadStatus> = mapOf(),
) {
    companion object
}
