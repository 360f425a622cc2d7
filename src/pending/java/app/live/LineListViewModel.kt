package app.live

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.line.LoadingLiveData
import androidx.lifecycle.ViewModel

class LineListViewModel : ViewModel() {

    /**
     * Pages hold 20 items. LineLoadMoreCallback reacts when the last loaded item is reached.
     */
    val pagedList: LiveData<PagedList<UWrapper>> = createPagedList(HomeDataSourceFactories.createFactory(), 20, callback = LineLoadMoreCallback())

    val lineLoading = LoadingLiveData("key_line_list")
}
