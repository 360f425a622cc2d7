/*
 * Exposes the line list as LiveData in pages of 20 items, with LineLoadMoreCallback watching the
 * list end, plus a keyed loading state.
 */
package app.live

import androidx.paging.toLiveData
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.line.LoadingLiveData
import androidx.lifecycle.ViewModel

class LineListViewModel : ViewModel() {

    val pagedList: LiveData<PagedList<UWrapper>> = LineDataSourceFactories.createFactory().toLiveData(20, boundaryCallback = LineLoadMoreCallback())

    val lineLoading = LoadingLiveData("key_line_list")
}
