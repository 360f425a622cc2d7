/*
 * Keeps VIP member-list paging state for each room number and feeds it to Paging library
 * PagedLists. A request goes through requestMemberListVip to loadPage, which fetches one page of
 * noble members. applyPageResult or setFailedState then rewrites pageStates, and
 * dispatchPageChange invalidates that room's cached data source and publishes its loading and
 * total-count maps. Each data source reads the room's list of ids and marker strings straight from
 * pageStates, so a new state shows only after invalidation. A per-room refresh generation lets a
 * new initial load ignore responses to requests started before it.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LiveMemberListState2
import app.live.SequentialIds
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import androidx.paging.toLiveData
import app.live.putEntry
import app.live.putAllPairs
import app.live.plusElement
import app.live.plusAll
import app.live.plusElementAt
import app.live.withoutElement
import app.live.safeSubList
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.UserListBean
import kotlin.math.max
import kotlin.math.min

/**
 * 按房间号分别管理 VIP 成员列表的分页状态
 */
class LiveMemberListVipViewModel2 : BaseViewModel() {
    // to expose
    val loading = LiveDataHolder<Map<Int, LoadStatus>>()
    /**
     * Keyed by room number, like loading; dispatchPageChange writes it only when the room's stored
     * totalCount differs from the published one.
     */
    val totalCount = LiveDataHolder<Map<Int, Int>>()
    /**
     * The whole map is replaced on every change. Each room's list mixes user id strings with
     * marker strings such as "id_more_loading", "id_no_more", "id_empty", "id_error" and
     * "id_join_vip".
     */
    var pageStates: Map<Int, LiveMemberListState2> = emptyMap()
        private set
    // 做个缓存, 为了 invalid 缓存内容
    var dataSources: Map<Int, ItemPositionalDataSource> = emptyMap()
    // 每次刷新递增, 用于丢弃刷新前发出的分页结果
    private var refreshGenerations: Map<Int, Int> = emptyMap()

    // -------------------------------- PUBLIC ----------------------------------------

    fun requestMemberListVip(initial: Boolean, roomId: Int, roomNo: Int, roomOwnerId: Int) {
        // loadPage runs inside runOnStore, the same context its responses are delivered on through
        // observeOnStore.
        runOnStore {
            loadPage(initial, roomId, roomNo, roomOwnerId)
        }
    }

    /**
     * Also reached from loadPage's onError once the generation check passes. The new list no
     * longer ends in "id_more_loading", so the boundary callback asks for no more pages. The page
     * number stays unchanged.
     */
    fun setFailedState(initial: Boolean, roomNo: Int) {
        val old = pageStates[roomNo] ?: LiveMemberListState2()
        // On failure an initial load becomes a single "id_error" marker; a later page keeps the
        // loaded items and swaps the loading marker for "id_no_more".
        pageStates = pageStates.putEntry(roomNo, old.copy(
            loading = LoadStatus.FAILURE,
            list = if (initial) listOf("id_error") else old.list.withoutElement("id_more_loading").plusElement("id_no_more")
        ))

        // to trigger data source change
        dispatchPageChange(roomNo)
    }

    fun createPagedList(
        roomId: Int,
        roomNo: Int,
        roomOwnerId: Int
    ): LiveData<PagedList<UWrapper>> {
        // The page size of 20 matches the request size in loadPage and the isLast threshold in
        // applyPageResult.
        return createDataSourceFactory(roomNo).toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // A new page is requested only when the last loaded item is the loading
                    // marker. A list ending in "id_no_more", "id_empty" or "id_error" stops
                    // paging.
                    if ("id_more_loading" == itemAtEnd.id) {
                        requestMemberListVip(false, roomId, roomNo, roomOwnerId)
                    }
                }
            }
        )
    }

    // -------------------------------- PRIVATE ----------------------------------------

    private fun loadPage(initial: Boolean, roomId: Int, roomNo: Int, roomOwnerId: Int) {
        // Skips while the room's state is LOADING; markLoading sets that status only for initial
        // requests.
        if (pageStates[roomNo]?.loading?.isLoading() == true) return
        markLoading(initial, roomNo)
        if (initial) {
            // For example, generation 2 becomes 3, so a response to a request started under 2
            // fails the checks in onNext and onError and is dropped.
            refreshGenerations = refreshGenerations.putEntry(roomNo, (refreshGenerations[roomNo] ?: 0) + 1)
        }
        val generation = refreshGenerations[roomNo] ?: 0

        // 注意区间正整数分发
        val page = if (initial) 1 else (pageStates[roomNo]?.page ?: 0) + 1
        val size = 20

        // Later pages advance from the stored page number, which applyPageResult moves forward
        // only after a non-empty page.
        apiService().getRoomMemberNobleList(roomId, roomNo, page, size)
            .map(ApiResultDataMapper<UserListBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<UserListBean>() {
                override fun onNext(t: UserListBean) {
                    if ((refreshGenerations[roomNo] ?: 0) != generation) return
                    applyPageResult(initial, roomNo, roomOwnerId, t)
                }

                override fun onError(e: Throwable) {
                    // The base handling runs before the generation check, so stale errors still
                    // reach it.
                    super.onError(e)
                    if ((refreshGenerations[roomNo] ?: 0) != generation) return
                    setFailedState(initial, roomNo)
                }
            })
    }

    private fun dispatchPageChange(roomNo: Int) {
        // 1. 刷新数据
        // 同样重置缓存
        dataSources[roomNo]?.invalidate()

        // 2. 加载状态
        if (loading.value?.get(roomNo) != pageStates[roomNo]?.loading) {
            pageStates[roomNo]?.loading?.let { loading.value = (loading.value ?: mapOf()).putEntry(roomNo, it) }
        }

        // 3. 列表总数
        if (totalCount.value?.get(roomNo) != pageStates[roomNo]?.totalCount) {
            pageStates[roomNo]?.totalCount?.let { totalCount.value = (totalCount.value ?: mapOf()).putEntry(roomNo, it) }
        }
    }

    private fun markLoading(initial: Boolean, roomNo: Int) {
        // Later pages set no loading status; their progress shows only as the trailing
        // "id_more_loading" item.
        if (initial) {
            val old = pageStates[roomNo] ?: LiveMemberListState2()
            pageStates = pageStates.putEntry(roomNo, old.copy(loading = LoadStatus.LOADING))

            loading.value = (loading.value
                    ?: mapOf()).putEntry(roomNo, LoadStatus.LOADING)
        }
    }

    private fun applyPageResult(initial: Boolean, roomNo: Int, roomOwnerId: Int, new: UserListBean) {
        val newContents = new.content.orEmpty()
        val oldState = pageStates[roomNo] ?: LiveMemberListState2()

        if (initial) {
            // An empty first page gives ["id_empty"], or ["id_join_vip", "id_empty"] for a non-VIP
            // user outside their own room, with totalCount 0.
            if (newContents.isEmpty()) {
                var list = listOf("id_empty")
                // 如果不是 vip 且不是自己的房间, 在开头插入加入 vip 的节点
                if (getUser().vipLevel <= 0 && getUser().id != roomOwnerId) {
                    list = list.plusElementAt(0, "id_join_vip")
                }

                pageStates = pageStates.putEntry(roomNo, oldState.copy(
                    list = list,
                    totalCount = 0,
                    loading = LoadStatus.SUCCESS,
                    page = 1
                ))
            } else {
                // With 7 results the list is 7 ids followed by "id_no_more". With exactly 20 it
                // ends in "id_more_loading", and paging stops only when a later request returns
                // nothing.
                val isLast = newContents.size < 20
                var list = newContents.map { it.id.toString() }
                if (getUser().vipLevel <= 0 && getUser().id != roomOwnerId) {
                    list = list.plusElementAt(0, "id_join_vip")
                }
                if (isLast) {
                    list = list.plusElement("id_no_more")
                } else {
                    list = list.plusElement("id_more_loading")
                }

                pageStates = pageStates.putEntry(roomNo, oldState.copy(
                    list = list,
                    data = emptyMap<String, UserListBean.ContentBean>().putAllPairs(newContents.map { Pair(it.id.toString(), it) }),
                    totalCount = new.totalElements,
                    loading = LoadStatus.SUCCESS,
                    page = 1
                ))
            }
        } else {
            if (newContents.isEmpty()) {
                // An empty later page swaps the marker for "id_no_more" and leaves page, data and
                // totalCount as they were.
                var list = oldState.list
                list = list.withoutElement("id_more_loading")
                list = list.plusElement("id_no_more")

                pageStates = pageStates.putEntry(roomNo, oldState.copy(list = list))
            } else {
                var list = oldState.list
                // The marker is removed, the new ids are appended and the marker is put back at
                // the end, whatever the page size. totalCount is not updated for later pages.
                list = list.withoutElement("id_more_loading")
                list = list.plusAll(newContents.map { it.id.toString() })
                list = list.plusElement("id_more_loading")

                pageStates = pageStates.putEntry(roomNo, oldState.copy(
                    list = list,
                    data = oldState.data.putAllPairs(newContents.map { Pair(it.id.toString(), it) }),
                    page = oldState.page + 1
                ))
            }

        }
        // Called after every accepted result, so the cached data source is invalidated and the
        // Paging library creates a new one that reads the updated list.
        dispatchPageChange(roomNo)
    }

    // -------------------------------- FACTORY ----------------------------------------

    private fun createDataSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> = MemberListDataSourceFactory(roomNo)

    inner class MemberListDataSourceFactory(private val roomNo: Int) : DataSource.Factory<Int, UWrapper>() {

        override fun create(): DataSource<Int, UWrapper> = MemberListDataSource().also {
            // Each new source replaces the previous one for this room, so dispatchPageChange
            // always invalidates the newest one.
            dataSources = dataSources.putEntry(roomNo, it)
        }

        inner class MemberListDataSource : ItemPositionalDataSource() {

            override fun countItems(): Int {
                return pageStates[roomNo]?.list?.size ?: 0
            }

            override fun loadItems(position: Int, size: Int): List<UWrapper> {
                val state = pageStates[roomNo]
                // The range is clamped to the list. For a list of 23 with position 20 and size 20,
                // it reads indices 20 to 22.
                return (state?.list.orEmpty()).safeSubList(max(0, position), min(state?.list.orEmpty().size, position + size))
                    .map {
                        // HomeCache is checked first. Otherwise "id_join_vip" gets the second id,
                        // and every other string gets the first id plus its cached bean; markers
                        // have no bean, so their data is null.
                        HomeCache[it] ?: when (it) {
                            "id_join_vip" -> UWrapper(SequentialIds.secondId, it)

                            else -> UWrapper(SequentialIds.firstId, it, data = state?.data?.get(it))
                        }
                    }
            }
        }
    }
}
