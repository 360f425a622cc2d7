/*
 * Serves paged explore items for one country from ExploreStore state. The country's id list gives
 * the count and the order. Each id becomes a cached UWrapper, or else a new typeId6 wrapper built
 * from that country's data map.
 */
package app.live

import com.velmenia.live.business.explore.ExplorePageKeyedDataSource
import com.velmenia.live.business.explore.ExploreStore

class CountryPageDataSource(private val factory: CountryDataSourceFactory) : ExplorePageKeyedDataSource() {
    override fun countItems(): Int = ExploreStore.state.exploreCountryState.listByCountry[factory.country]?.size ?: 0

    override fun loadItems(start: Int, count: Int): List<UWrapper> {
        val state = ExploreStore.state
        // The window is clamped to [max(0, start), min(start + count, size)], so start 20, count
        // 10 and size 25 give ids 20 to 24; a missing country list gives an empty result.
        return (state.exploreCountryState.listByCountry[factory.country] ?: emptyList()).safeSubList(Math.max(0, start),
                Math.min(start + count, (state.exploreCountryState.listByCountry[factory.country]?.size ?: 0))).map { id ->
            HomeCache.get(id)
                    ?: UWrapper(ItemTypeIds.typeId6, id, null, null, null, state.exploreCountryState.dataByCountry[factory.country]?.get(id))
        }
    }

    /**
     * Returns true when either the country's id list or its data map is a different instance; the
     * comparison is by reference, not by content.
     */
    override fun isSameState(oldState: ExploreState, newState: ExploreState): Boolean {
        return oldState.exploreCountryState.listByCountry[factory.country] !== newState.exploreCountryState.listByCountry[factory.country]
                || oldState.exploreCountryState.dataByCountry[factory.country] !== newState.exploreCountryState.dataByCountry[factory.country]

    }
}
