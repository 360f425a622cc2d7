/*
 * Builds a paged LiveData list of UWrapper items for one country from createCountryFactory, with
 * 20 items per page. A boundary callback asks ExploreStore to load more when the last loaded item
 * is a marker item. It also creates a LoadingLiveData whose key is built from the country.
 */
package app.live

import androidx.paging.toLiveData
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.business.explore.country.LoadingLiveData

internal class ExploreRepository : BaseViewModel() {

    private class ExploreBoundaryCallback(private val country: String) :
        PagedList.BoundaryCallback<UWrapper>() {

        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            // Only a last item whose id is "id_more_loading" dispatches another load; reaching any
            // other last item does nothing.
            if ("id_more_loading" == itemAtEnd.id) {
                ExploreStore.dispatch(ExploreByLanguageAction(false, country))
            }
        }
    }

    fun getExploreList(country: String): LiveData<PagedList<UWrapper>> {
        return createCountryFactory(country).toLiveData(
            pageSize = 20,
            boundaryCallback = ExploreBoundaryCallback(country)
        )
    }

    fun createLoadingData(country: String): LoadingLiveData {
        return LoadingLiveData(
            "key_explore_list_by_language_" + country
        )
    }
}
