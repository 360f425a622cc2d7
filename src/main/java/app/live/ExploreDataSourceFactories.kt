package app.live

import androidx.paging.DataSource
import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore
import kotlin.math.max
import kotlin.math.min

/**
 * Paged rows of the explore tab, read from HomeState.exploreState: the list holds the row ids in
 * order (header ids and room numbers) and each id becomes one UWrapper.
 */
object ExploreDataSourceFactories {

    /**
     * Each create() builds a new source, so an invalidated source is replaced by a fresh one.
     */
    fun factory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> = ExploreTabDataSource()
        }
    }

    private class ExploreTabDataSource : HomePageKeyedDataSource() {
        override fun countItems(): Int = HomeStore.state.exploreState.list.size

        override fun isStateChanged(old: HomeState, new: HomeState): Boolean {
            return old.exploreState.list !== new.exploreState.list ||
                    old.exploreState.data !== new.exploreState.data ||
                    old.exploreState.country !== new.exploreState.country ||
                    old.exploreState.labels !== new.exploreState.labels
        }

        override fun loadItems(position: Int, count: Int): List<UWrapper> {
            val state = HomeStore.state.exploreState
            val list = state.list
            // Clamped to the list, so a window past the end returns fewer rows.
            return list.safeSubList(max(0, position), min(list.size, position + count)).map { id ->
                HomeCache[id] ?: when (id) {
                    "id_live_label" -> UWrapper(ItemTypeIds.EXPLORE_LABEL_HEADER, id, liveLabels = state.labels)
                    "id_country_header" -> UWrapper(ItemTypeIds.EXPLORE_MORE_HEADER, id)
                    "id_country" -> UWrapper(ItemTypeIds.EXPLORE_COUNTRY, id, countries = state.country)
                    "id_hot_live" -> UWrapper(ItemTypeIds.EXPLORE_HOT_HEADER, id)
                    else -> UWrapper(ItemTypeIds.EXPLORE_ROOM, id, room = state.data[id])
                }
            }
        }
    }
}
