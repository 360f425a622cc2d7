/*
 * Exposes the PK list as LiveData in pages of 20 items, with PkLoadMoreCallback watching the list
 * end, plus a keyed loading state.
 */
package app.live

import androidx.paging.toLiveData
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.pk.LoadingLiveData
import androidx.lifecycle.ViewModel

class PkListViewModel : ViewModel() {

    val pagedList: LiveData<PagedList<UWrapper>> = PkDataSourceFactories.createFactory().toLiveData(20, boundaryCallback = PkLoadMoreCallback())

    val pkLoading = LoadingLiveData("key_pk_list")
}
