package app.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.popular.LoadingLiveData

/**
 * The popular tab's paged rows (banner row and rooms from HomeState.popularState) and the load
 * status of its list.
 */
class PopularViewModel : ViewModel() {

    /**
     * Pages hold 20 rows. When the "id_more_loading" marker is the last row loaded, the next page
     * is requested.
     */
    val pagedList: LiveData<PagedList<UWrapper>> = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> = HomeDataSourceImpl()
    }.toLiveData(20, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            if ("id_more_loading" == itemAtEnd.id) {
                HomeStore.dispatch(PopularListRefreshAction(false))
            }
        }
    })

    val loadStatus = LoadingLiveData("key_popular_list")
}
