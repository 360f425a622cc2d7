/*
 * Keeps a contributor ranking for each room as an ordered list of string ids plus a map of rank
 * records, and serves it to paged lists. A caller gets a paged LiveData from getPagedRank and
 * starts a load with requestRank. fetchRank calls the contribute-list API, and then
 * applyContribute or markFailed replaces that room's state. Each replacement ends in
 * syncLoadStatus, which invalidates the room's current data source so paging reads the new list,
 * and which publishes the load status through loading.
 */
package com.velmenia.live.business.live.multiaudio.rank

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LiveDataHolder
import app.live.LiveMultiAudioRankState
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import app.live.putAllPairs
import app.live.putEntry
import app.live.plusAll
import app.live.plusElement
import app.live.plusElementAt
import app.live.safeSubList
import app.live.withoutElement
import androidx.paging.toLiveData
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ContributeBean
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import kotlin.math.max
import kotlin.math.min

internal class LiveMultiAudioRank2List2ViewModel : BaseViewModel() {
    /**
     * Load status for each room, for observers. Only markLoading and syncLoadStatus write it, and
     * only for rooms that have been requested.
     */
    val loading = LiveDataHolder<Map<Int, LoadStatus>>()
    /**
     * Each change assigns a new map instead of mutating this one, so data sources always read a
     * complete snapshot. The list holds member ids mixed with marker ids such as id_top, id_empty,
     * id_error and id_no_more.
     */
    var states: Map<Int, LiveMultiAudioRankState> = emptyMap() // roomNo -> state
        private set
    /**
     * Keeps only the newest source for each room, because each create() overwrites the entry;
     * syncLoadStatus invalidates that one.
     */
    var dataSources: Map<Int, ItemPositionalDataSource> = emptyMap()

    private inner class RankDataSourceFactory(private val roomNo: Int) : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            return RankDataSource().also {
                // Registering the source here lets syncLoadStatus invalidate it later, which makes
                // paging call create() again and register the replacement.
                dataSources = dataSources.putEntry(roomNo, it)
            }
        }

        private inner class RankDataSource : ItemPositionalDataSource() {
            override fun loadItems(offset: Int, limit: Int): List<UWrapper> {
                val state = states[roomNo]
                val list = state?.list ?: emptyList()
                // Paging may ask for rows past the end, so both bounds are clamped. With 25 ids,
                // offset 20 and limit 20 give the slice from 20 to 25.
                val slice = list.safeSubList(max(0, offset), min(list.size, (offset + limit)))
                return slice.map {
                    // A wrapper cached in HomeCache wins. Otherwise id_top becomes the top-three
                    // header and every other id becomes a rank row, whose record is null for any
                    // id not in data.
                    HomeCache[it] ?: when (it) {
                        "id_top" -> UWrapper(ItemTypeIds.rankTop3Type, id = it, liveMultiAudioRankTop3 = rankInfos)
                        else -> UWrapper(ItemTypeIds.rankType, id = it, liveMultiAudioRank = state?.data?.get(it))
                    }
                }
            }

            /**
             * Must equal the size of state.list so that positional paging never asks for rows that
             * loadItems cannot build.
             */
            override fun countItems(): Int = states[roomNo]?.list?.size ?: 0


            /**
             * Looks up the top3 ids in data in their order and drops any id that has no record.
             */
            private val rankInfos: List<RankInfo>
                get() {
                    val state = states[roomNo]
                    val top3 = state?.top3 ?: emptyList()
                    return top3.mapNotNull { id -> state?.data?.get(id) }
                }
        }
    }



    fun getPagedRank(roomNo: Int): LiveData<PagedList<UWrapper>> =
        createSourceFactory(roomNo).toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // A further page is requested only when the last row is the id_more_loading
                    // marker. Any other last row, id_no_more included, requests nothing.
                    if (itemAtEnd.id == "id_more_loading") {
                        requestRank(false, roomNo)
                    }
                }
            }
        )

    private fun createSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> = RankDataSourceFactory(roomNo)

    fun requestRank(initial: Boolean, roomNo: Int) {
        runOnStore { fetchRank(initial, roomNo) }
    }

    private fun markFailed(initial: Boolean, roomNo: Int) {
        val oldState = (states[roomNo]?: LiveMultiAudioRankState())
        // A failure throws away the existing list. An initial load then shows only id_error, and a
        // later page shows only id_no_more.
        states = states.putEntry(roomNo, oldState.copy(
            list = if (initial) listOf("id_error") else listOf("id_no_more"),
            loading = LoadStatus.FAILURE
        ))
        syncLoadStatus(roomNo)
    }

    private fun markLoading(initial: Boolean, roomNo: Int) {
        // Only an initial request is marked LOADING, so the guard in fetchRank blocks repeated
        // initial requests but not page requests. The list has not changed yet, so loading is set
        // directly without invalidating a source.
        if (initial) {
            val oldState = (states[roomNo]?: LiveMultiAudioRankState())
            states = states.putEntry(roomNo, oldState.copy(loading = LoadStatus.LOADING))
            loading.value = (loading.value ?: mapOf()).putEntry(roomNo, LoadStatus.LOADING)
        }
    }

    private fun applyContribute(initial: Boolean, roomNo: Int, bean: ContributeBean) {
        val list = bean.giveInfos.map { RankInfo.from(it) }

        val oldState = (states[roomNo]?: LiveMultiAudioRankState())

        // Example: with five givers A to E, top3 becomes A, B, C and list becomes id_top, D, E,
        // id_no_more. With two givers, top3 is A, B and list is id_top, id_no_more.
        if (initial) {
            states = states.putEntry(roomNo,
                if (list.isEmpty()) {
                    oldState.copy(loading = LoadStatus.SUCCESS, page = 1, list = listOf("id_empty"))
                } else
                        oldState.copy(
                            loading = LoadStatus.SUCCESS,
                            page = 1, list = list.subList(min(3, list.size), max(min(3, list.size), list.size)).map { it.receiveMemberId.toString() }
                                .plusElementAt(0, "id_top")
                                .plusElement("id_no_more"),
                            top3 = list.subList(0, min(3, list.size)).map { it.receiveMemberId.toString() },
                            data = oldState.data.putAllPairs(list.map { it.receiveMemberId.toString() to it }),
                        ))
        } else {
            // Later pages remove any id_more_loading marker and end the list with id_no_more. An
            // empty page also resets page to 1 and sets SUCCESS, while a non-empty page increases
            // page and leaves loading as it was.
            states = states.putEntry(roomNo,
                if (list.isEmpty()) {
                    val newList = oldState.list.withoutElement("id_more_loading").plusElement("id_no_more")
                            oldState.copy(
                                loading = LoadStatus.SUCCESS,
                                page = 1,
                                list = newList
                            )
                } else
                        oldState.copy(
                            page = oldState.page + 1,
                            list = oldState.list.withoutElement("id_more_loading").plusAll(list.map { it.receiveMemberId.toString() }).plusElement("id_no_more"),
                            data = oldState.data.putAllPairs(list.map { it.receiveMemberId.toString() to it })
                        ))
        }

        syncLoadStatus(roomNo)
    }

    private fun syncLoadStatus(roomNo: Int) {
        // loadItems reads states each time it runs, so without this invalidation the paged list
        // would keep showing the old snapshot.
        dataSources[roomNo]?.invalidate()
        // Writes to loading only when the status has changed, so observers get no repeated
        // callbacks.
        if (loading.value?.get(roomNo) != states[roomNo]?.loading) {
            states[roomNo]?.loading?.let { loading.value = (loading.value ?: mapOf()).putEntry(roomNo, it) }
        }
    }

    private fun fetchRank(initial: Boolean, roomNo: Int) {
        val state = states[roomNo]
        // Returns early while a load for this room is running. isLoading is called on a status
        // that may be null.
        if (state?.loading.isLoading()) {
            return
        }
        markLoading(initial, roomNo)
        ApiManager.getInstance().apiService.getContributeList(
            ApiParams.getInstance()
                .requestRoomType("3", roomNo.toString())
        ).map(ApiResultDataMapper<ContributeBean>())
            .subscribeOnIO().observeOnStore()
            .subscribe(object : SimpleSubscriber<ContributeBean>() {
                override fun onNext(t: ContributeBean) = applyContribute(initial, roomNo, t)
                // After the base error handling, the room is marked failed so its list shows a
                // marker row.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    markFailed(initial, roomNo)
                }
            })
    }

}
