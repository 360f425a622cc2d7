/*
 * Holds the member list of each room of a live broadcast, keyed by room number, and serves it to
 * the Paging library as a list of ids. request remembers the room id and runs fetchMembers on the
 * store scheduler. The API result is folded into the immutable pageStates map by applyMembers or
 * applyLoadFailure, which then invalidate that room's data source so Paging reloads from the new
 * state. Sentinel ids at the end of the list stand for the footer: more loading, no more, error or
 * empty. When Paging reaches the more-loading sentinel, the next page is requested with the stored
 * room id.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LiveMemberListState
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.putEntry
import app.live.replaceValue
import app.live.safeSubList
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.UserListBean
import kotlin.math.max

class LiveMemberListViewModel : ViewModel() {

    /**
     * Replaced as a whole on every change rather than mutated in place. Data sources read it only
     * when they load, so a change becomes visible only after notifyStateInvalidate invalidates the
     * source.
     */
    private var pageStates: Map<Int, LiveMemberListState> = emptyMap()

    /**
     * Paging calls create again after each invalidation, so this map always holds the newest
     * source for a room and invalidate reaches the one in use.
     */
    val dataSources = mutableMapOf<Int, ItemPositionalDataSource>()
    private val roomIds = mutableMapOf<Int, Int>() // <RoomNo, RoomId>, kept for later pages
    private val loadings = MutableLiveData<Map<Int, LoadStatus>>()
    val totalCount = MutableLiveData<Map<Int, Int>>()
    val memberAvatars = MutableLiveData<Map<Int, List<UserListBean.ContentBean>>>() // <RoomNo, Avatars>

    fun pagedMembers(roomNo: Int): LiveData<PagedList<UWrapper>> {
        return createDataSourceFactory(roomNo).toLiveData(
                BOUNDARY_PAGE_SIZE, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
            // Fires when the last loaded item is shown. Only the more-loading sentinel triggers a
            // request, so the no-more, error and empty footers end paging. The room id falls back
            // to 0 if request was never called for this room.
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                if (ID_MORE_LOADING == itemAtEnd.id) {
                    request(false, roomIds[roomNo] ?: 0, roomNo)
                }
            }
        })

    }

    /**
     * Copies the room's load status into loadings, if the state has one, then forces Paging to
     * re-read pageStates.
     */
    fun notifyStateInvalidate(roomNo: Int) {
        val state = pageStates[roomNo]
        state?.loading?.let { loading ->
            loadings.postValue(loadings.value?.replaceValue(roomNo) { loading })
        }
        dataSources[roomNo]?.invalidate()
    }

    private fun createDataSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> {
        return MemberDataSourceFactory(roomNo)
    }

    fun request(initial: Boolean, roomId: Int, roomNo: Int) {
        // Stored before fetching so that later pages started by the boundary callback reuse the
        // same room id.
        roomIds[roomNo] = roomId
        runOnStore { fetchMembers(initial, roomId, roomNo) }
    }

    fun onTotalCountChanged(roomNo: Int, count: Int) {

    }

    private fun applyLoadFailure(initial: Boolean, roomNo: Int) {
        // A failure on the first page replaces the list with the error sentinel alone. A failure
        // on a later page keeps the loaded members and swaps the footer, for example [a, b, more]
        // becomes [a, b, no_more].
        if (initial) {
            val state = pageStates[roomNo] ?: LiveMemberListState()
            pageStates = pageStates.putEntry(roomNo, state.copy(
                    list = listOf(ID_ERROR),
                    loading = LoadStatus.FAILURE))
        } else {
            val state = pageStates[roomNo] ?: LiveMemberListState()
            pageStates = pageStates.putEntry(roomNo, state.copy(
                    list = state.list.withoutElement(ID_MORE_LOADING).plusElement(ID_NO_MORE),
                    loading = LoadStatus.FAILURE))
        }
        notifyStateInvalidate(roomNo)
    }

    fun resetLoadStatus(roomNo: Int): MutableLiveData<Map<Int, LoadStatus>> {
        // Uses value rather than postValue, so the change is applied at once and the caller must
        // be on the main thread.
        loadings.value = loadings.value.orEmpty().putAllPairs(listOf(roomNo to LoadStatus.IDLE))
        return loadings
    }

    private fun cacheAvatars(initial: Boolean, roomNo: Int, dataResult: UserListBean) {
        // Only the first page's members are published as avatars; later pages leave them
        // unchanged.
        if (initial) {
            memberAvatars.postValue(memberAvatars.value.orEmpty().putEntry(roomNo, dataResult.content ?: emptyList()))
        }
    }

    private fun fetchMembers(initial: Boolean, roomId: Int, roomNo: Int) {
        // 1. If is requesting, just return
        if (pageStates[roomNo]?.loading?.isLoading() == true) {
            return
        }
        // 2. Mark as loading
        markLoading(initial, roomNo)
        // 3. Determine the page number to request
        val pageNumber = if (initial) 1 else (pageStates[roomNo]?.page ?: 1) + 1
        // 4. Do the request
        val request = apiService()
                .getRoomMemberList(ApiParams.getInstance().requestRoomPage(roomId.toString(),
                        roomNo.toString(), pageNumber.toString(), PAGE_SIZE.toString()))
                .map(ApiResultDataMapper<UserListBean>())
        request.subscribeOnIO().observeOnStore().subscribe(object : SimpleSubscriber<UserListBean>() {
            override fun onNext(result: UserListBean) {
                applyMembers(initial, roomNo, result.content ?: emptyList())
                cacheAvatars(initial, roomNo, result)
                updateTotalCount(roomNo, result.totalElements)
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                applyLoadFailure(initial, roomNo)
            }
        })
    }

    private fun markLoading(initial: Boolean, roomNo: Int) {
        if (initial) {
            val state = pageStates[roomNo] ?: LiveMemberListState()
            pageStates = pageStates.putEntry(roomNo, state.copy(
                    loading = LoadStatus.LOADING))
        }
    }

    private fun applyMembers(initial: Boolean, roomNo: Int, items: List<UserListBean.ContentBean>) {
        if (initial) {
            // An empty first page shows only the empty sentinel and stores page 1.
            if (items.isEmpty()) {
                val state = pageStates[roomNo] ?: LiveMemberListState()
                pageStates = pageStates.putEntry(roomNo, state.copy(
                        page = 1, list = listOf(ID_EMPTY),
                        loading = LoadStatus.SUCCESS))
            } else {
                // A short page is taken as the last one. With 12 items the list is the 12 ids plus
                // no_more; with 20 items it is the 20 ids plus more_loading.
                val isLastPage = items.size < PAGE_SIZE
                val state = pageStates[roomNo] ?: LiveMemberListState()
                // Ids are turned into strings so they match the keys of the data map that
                // loadItems reads.
                val ids = items.map { it.id.toString() }
                pageStates = pageStates.putEntry(roomNo, state.copy(
                        page = 1, data = emptyMap<String, UserListBean.ContentBean>().putAllPairs(items.map { it.id.toString() to it }),
                        list = if (isLastPage) ids.plusElement(ID_NO_MORE) else ids.plusElement(ID_MORE_LOADING),
                        loading = LoadStatus.SUCCESS))
            }
        } else {
            if (items.isEmpty()) {
                val state = pageStates[roomNo] ?: LiveMemberListState()
                // An empty later page only replaces the footer with no-more; the page number and
                // load status stay as they were.
                pageStates = pageStates.putEntry(roomNo, state.copy(
                        list = state.list.withoutElement(ID_MORE_LOADING).plusElement(ID_NO_MORE)))
            } else {
                val state = pageStates[roomNo] ?: LiveMemberListState()
                // Removes the footer, appends the new ids and adds the footer back, so the
                // sentinel always stays last. New members are merged into the existing data map.
                pageStates = pageStates.putEntry(roomNo, state.copy(
                        page = state.page + 1, list = state.list.withoutElement(ID_MORE_LOADING)
                        .plusAll(items.map { it.id.toString() }).plusElement(ID_MORE_LOADING),
                        data = state.data.putAllPairs(items.map { it.id.toString() to it })))
            }
        }
        notifyStateInvalidate(roomNo)
    }

    fun incrementTotalCount(roomNo: Int, member: UserListBean.ContentBean) {
        // Starts from the last published count, or 0 if this room has none yet.
        var total = totalCount.value?.get(roomNo) ?: 0
        total++
        updateTotalCount(roomNo, max(0, total))
    }

    private fun updateTotalCount(roomNo: Int, total: Int) {
        totalCount.postValue(totalCount.value.orEmpty().putEntry(roomNo, total))
    }

    inner class MemberDataSourceFactory(private val roomNo: Int) : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val dataSource = MemberDataSource()
            dataSources[roomNo] = dataSource
            return dataSource
        }

        inner class MemberDataSource : ItemPositionalDataSource() {

            override fun countItems(): Int {
                // The count includes the footer sentinel, so a room with 20 members and a footer
                // reports 21.
                return pageStates[roomNo]?.list?.size ?: 0
            }

            override fun loadItems(startPosition: Int, loadSize: Int): List<UWrapper> {
                val map = pageStates
                val state = map[roomNo]
                val data = state?.list ?: emptyList()
                // Clamps the requested window to the list, so asking for 20 items at position 15
                // of a 21-item list returns items 15 to 20.
                val start = Math.max(0, startPosition)
                val end = Math.min(data.size, startPosition + loadSize)
                val page = data.safeSubList(start, end)
                return page.map {
                    // A wrapper cached under the id is used first. Otherwise one is built from the
                    // stored member, and sentinel ids get no member data because they have no
                    // entry in the data map.
                    HomeCache[it] ?: UWrapper(
                            type = ItemTypeIds.liveMemberType,
                            id = it,
                            liveMemberInfo = map[roomNo]?.data?.get(it))
                }
            }
        }
    }

    companion object {
        /**
         * Used both as the request size and as the threshold for deciding that a page is the last
         * one.
         */
        private const val PAGE_SIZE = 20
        private const val BOUNDARY_PAGE_SIZE = 20
        private const val ID_MORE_LOADING = "id_more_loading"
        private const val ID_NO_MORE = "id_no_more"
        private const val ID_ERROR = "id_error"
        private const val ID_EMPTY = "id_empty"
    }
}
