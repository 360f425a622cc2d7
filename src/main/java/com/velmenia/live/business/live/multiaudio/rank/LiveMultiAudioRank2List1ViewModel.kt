/*
 * Keeps a per-room rank list for a paged view, where each room number maps to a
 * LiveMultiAudioRankState. That state's list holds member id strings plus marker ids, and its data
 * maps those ids to RankInfo. requestRank goes through runOnStore and loadRank fetches a page of
 * 20. onRankLoaded or markFailed then write a new state, and syncLoading invalidates the room's
 * registered data source so the PagedList reloads. RankDataSource reads states directly, so a
 * room's state must be written before syncLoading is called. The loading LiveData mirrors each
 * room's status for observers.
 */
package com.velmenia.live.business.live.multiaudio.rank

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.ItemPositionalDataSource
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
import app.live.withoutElement
import androidx.paging.toLiveData
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.data.been.live.multiaudio.RoomReceiveRanking

class LiveMultiAudioRank2List1ViewModel : BaseViewModel() {
    /**
     * Maps room number to the last published load status; it is written only by markLoading and
     * syncLoading.
     */
    val loading = LiveDataHolder<Map<Int, LoadStatus>>()
    /**
     * The map is reassigned on each change rather than edited in place here.
     */
    var states = emptyMap<Int, LiveMultiAudioRankState>()
    /**
     * Holds the latest data source per room, registered by RankDataSourceFactory.create so that
     * syncLoading can invalidate it.
     */
    var dataSources = emptyMap<Int, ItemPositionalDataSource>()

    fun requestRank(initial: Boolean, roomNo: Int) {
        runOnStore {
            loadRank(initial, roomNo)
        }
    }

    /**
     * If the first page fails, the list becomes the single error marker. If a later page fails,
     * the loading marker is swapped for the no-more marker, so the end of the list no longer
     * matches the boundary check that requests more.
     */
    fun markFailed(initial: Boolean, roomNo: Int) {
        val state = states[roomNo] ?: LiveMultiAudioRankState()
        states = states.putEntry(
            roomNo,
            state.copy(
                list = if (initial) listOf("id_error") else state.list.withoutElement("id_more_loading").plusElement("id_no_more"),
                loading = LoadStatus.FAILURE
            )
        )
        syncLoading(roomNo)
    }

    /**
     * Uses a page size of 20. The boundary callback requests the next page only when the last
     * loaded item is the loading marker.
     */
    fun pagedList(roomNo: Int): LiveData<PagedList<UWrapper>> =
        createFactory(roomNo).toLiveData(
            20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    if ("id_more_loading" == itemAtEnd.id) {
                        requestRank(false, roomNo)
                    }
                }
            }
        )

    fun createFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> = RankDataSourceFactory(this, roomNo)

    /**
     * Invalidation comes first so that a fresh RankDataSource rereads states. The status is then
     * published only if it differs from the one shown and the room's state has a non-null status.
     */
    fun syncLoading(roomNo: Int) {
        dataSources[roomNo]?.invalidate()
        val loadingStatus = loading.value?.get(roomNo)
        if (loadingStatus != states[roomNo]?.loading) {
            states[roomNo]?.loading?.let {
                loading.value = (loading.value ?: emptyMap()).putEntry(roomNo, it)
            }
        }
    }

    private fun loadRank(initial: Boolean, roomNo: Int) {
        val state = states[roomNo]
        // Drops the call while this room's status is loading. Only an initial load sets that
        // status (see markLoading).
        if (state?.loading.isLoading()) {
            return
        }
        markLoading(initial, roomNo)
        // For example, after page 2 a later request asks for page 3, and a room with no state yet
        // asks for page 1.
        val page = if (initial) 1 else ((state?.page ?: 0) + 1)
        apiService().getRoomReceiveRanking(roomNo, page, 20)
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<RoomReceiveRanking>() {
                override fun onNext(t: RoomReceiveRanking) {
                    onRankLoaded(initial, roomNo, t)
                }

                // Passes the same initial flag on, so markFailed picks the matching error layout.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    markFailed(initial, roomNo)
                }
            })
    }

    /**
     * A later-page load leaves the room's status as it was.
     */
    private fun markLoading(initial: Boolean, roomNo: Int) {
        if (initial) {
            val state = states[roomNo] ?: LiveMultiAudioRankState()
            states = states.putEntry(roomNo, state.copy(loading = LoadStatus.LOADING))
            loading.value = (loading.value ?: emptyMap()).putEntry(roomNo, LoadStatus.LOADING)
        }
    }

    private fun onRankLoaded(initial: Boolean, roomNo: Int, wrapper: RoomReceiveRanking) {
        // A null content is handled the same as an empty page.
        val list = wrapper.content?.map { RankInfo.from(it) } ?: emptyList()
        val state = states[roomNo] ?: LiveMultiAudioRankState()
        if (initial) {
            // An empty first page shows only the empty marker.
            if (list.isEmpty()) {
                states = states.putEntry(
                    roomNo,
                    state.copy(
                        loading = LoadStatus.SUCCESS,
                        page = 1,
                        list = listOf("id_empty")
                    )
                )
            } else {
                // The first three results go to top3 and are shown through one id_top header row;
                // the rest follow it, and the list ends with the no-more marker. For example, 5
                // results give top3 = ids 0..2 and list [id_top, id3, id4, id_no_more]. With 2
                // results the tail is empty, so the list is [id_top, id_no_more] and top3 holds
                // both ids.
                states = states.putEntry(
                    roomNo,
                    state.copy(
                        loading = LoadStatus.SUCCESS,
                        page = 1,
                        list = list
                            .subList(3.coerceAtMost(list.size), list.size.coerceAtLeast(3.coerceAtMost(list.size)))
                            .map { it.receiveMemberId.toString() }
                            .plusElementAt(0, "id_top")
                            .plusElement("id_no_more"),
                        top3 = list.subList(0, 3.coerceAtMost(list.size)).map { it.receiveMemberId.toString() },
                        data = state.data.putAllPairs(list.map { it.receiveMemberId.toString() to it })
                    )
                )
            }
        } else {
            // An empty later page ends the list by swapping the loading marker for the no-more
            // marker.
            if (list.isEmpty()) {
                states = states.putEntry(
                    roomNo,
                    state.copy(
                        loading = LoadStatus.SUCCESS,
                        page = 1,
                        list = state.list.withoutElement("id_more_loading")
                            .plusElement("id_no_more")
                    )
                )
            } else {
                // New ids are appended after the existing ones and page advances by one. Their
                // RankInfo is merged into data under the same id string.
                states = states.putEntry(
                    roomNo,
                    state.copy(
                        page = state.page + 1,
                        list = state.list.withoutElement("id_more_loading")
                            .plusAll(list.map { it.receiveMemberId.toString() }).plusElement(
                                "id_no_more"
                            ),
                        data = state.data.putAllPairs(list.map { it.receiveMemberId.toString() to it })
                    )
                )
            }
        }
        // Runs after every branch above so the paged list reloads from the new state.
        syncLoading(roomNo)
    }
}
