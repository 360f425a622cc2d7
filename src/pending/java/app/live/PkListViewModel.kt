package app.live

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.pk.LoadingLiveData
import androidx.lifecycle.ViewModel

class PkListViewModel : ViewModel() {

    /**
     * Pages hold 20 items. PkLoadMoreCallback reacts when the last loaded item is reached.
     */
    val pagedList: LiveData<PagedList<UWrapper>> = createPagedList(PkDataSourceFactories.createFactory(), 20, callback = PkLoadMoreCallback())

    val pkLoading = LoadingLiveData("key_pk_list")
}
