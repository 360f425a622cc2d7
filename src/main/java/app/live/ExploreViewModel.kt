/*
 * Exposes the explore paged list with a page size of 20, plus the loading status for
 * "key_explore_list". When paging reaches the end of the loaded data, the boundary callback asks
 * the HomeStore for the next page.
 */
package app.live

import androidx.paging.toLiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.explore.LoadingLiveData

class ExploreViewModel : BaseViewModel() {

    val pagedList = ExploreDataSourceFactories.factory().toLiveData(
        20, boundaryCallback = object :
            PagedList.BoundaryCallback<UWrapper>() {
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                // A next-page request is dispatched only when the last row is the loading footer.
                // This means the id_no_more, id_empty and id_error rows stop further requests.
                if ("id_more_loading" == itemAtEnd.id) {
                    HomeStore.dispatch(ExploreAction(false))
                }
            }
        })

    val loading = LoadingLiveData("key_explore_list")
}
