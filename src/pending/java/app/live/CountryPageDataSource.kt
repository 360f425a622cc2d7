package app.live

import com.velmenia.live.business.explore.ExplorePageKeyedDataSource
import com.velmenia.live.business.explore.ExploreStore

class CountryPageDataSource(private val factory: CountryDataSourceFactory) : ExplorePageKeyedDataSource() {
    /**
     * Returns 0 when the store has no labels for this country.
     */
    override fun countItems(): Int = ExploreStore.shared.state.exploreCountryState.countryLabels[factory.country]?.size ?: 0

    override fun loadItems(start: Int, count: Int): List<UWrapper> {
        val state = ExploreStore.shared.state
        // Bounds are clamped to the list; e.g. start 18, count 10 and size 20 yield items 18 and
        // 19.
        return (state.exploreCountryState.countryLabels[factory.country] ?: emptyList()).safeSubList(Math.max(0, start),
                Math.min(start + count, (state.exploreCountryState.countryLabels[factory.country]?.size ?: 0))).map { id ->
            HomeCache.get(id)
                    ?: UWrapper(ViewTypeIds.typeId6, id, null, null, null, state.exploreCountryState.countryItems[factory.country]?.get(id))
        }
    }

    override fun isSameState(oldState: ExploreState, newState: ExploreState): Boolean {
        return oldState.exploreCountryState.countryLabels[factory.country] !== newState.exploreCountryState.countryLabels[factory.country]
                || oldState.exploreCountryState.countryItems[factory.country] !== newState.exploreCountryState.countryItems[factory.country]

    }
}
