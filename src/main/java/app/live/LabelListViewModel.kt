/*
 * Exposes label lives as paged LiveData from ExploreDataSourceFactory, in pages of 20.
 * EndLoadCallback requests more data when the loading placeholder reaches the end of the list.
 */
package app.live

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.velmenia.live.business.explore.labellive.LoadingLiveData

class LabelListViewModel : BaseViewModel() {

    val liveDataCate = LoadingLiveData("key_label_list") //loading live data

    /**
     * Each call creates a new data source and a new LiveData for labelId.
     */
    fun loadLabelList(labelId: Int): LiveData<PagedList<UWrapper>> =
        ExploreDataSourceFactory.createDataSource().toLiveData(
            pageSize = 20,
            boundaryCallback = EndLoadCallback(labelId))
}
