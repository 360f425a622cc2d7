/*
 * Immutable redux state for the explore screen, implementing rekotlin's StateType. It nests the
 * country and label live-list states beside the page number, a string list, a map of live items,
 * countries, labels and per-key load statuses.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.CountryListBean
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.StateType

/**
 * 探索状态
 * All defaults let the store build an initial state with no arguments.
 */
data class ExploreState(val exploreCountryState: ExploreCountryState = ExploreCountryState(),
                        val labelLiveState: LiveListState = LiveListState(),
                        val page: Int = 1,
                        val list: List<String> = emptyList(),
                        val data: Map<String, LiveListPageBean.LiveItemPageBean> = emptyMap(),
                        val country: List<CountryListBean.CountryItemBean> = emptyList(),
                        val labels: List<LiveLabel> = emptyList(),
                        val loading: Map<String, LoadStatus> = emptyMap()) : StateType {
    /**
     * Empty companion object. It gives ExploreState.Companion as a target for extension functions.
     */
    companion object
}
