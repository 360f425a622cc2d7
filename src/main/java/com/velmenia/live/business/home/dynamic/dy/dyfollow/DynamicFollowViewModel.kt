package com.velmenia.live.business.home.dynamic.dy.dyfollow

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.dynamic.DynamicSquareBean
import com.velmenia.live.data.been.dynamic.UnreadMessage

import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.DynamicFollowState
import app.live.EventDynamicMessage
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LiveDataHolder
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import org.greenrobot.eventbus.EventBus

/**
 * The followed-dynamics list of DynamicFollowFragment. Its rows are, in order: the unread-message
 * hint (only while the count is above 0), the strip of followed members who are live (only when
 * there are any), then the dynamics of followed members, ended by a paging placeholder
 * ("id_more_loading", "id_no_more", "id_empty" or "id_error").
 */
class DynamicFollowViewModel : BaseViewModel() {

    var dataSource: ItemPositionalDataSource? = null

    var state = DynamicFollowState()

    private val loadStatus: LiveDataHolder<LoadStatus> = LiveDataHolder()

    private val pagedList: LiveData<PagedList<UWrapper>> = createDataSourceFactory().toLiveData(PAGE_SIZE, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            // The trailing loading placeholder became visible, so the next page is fetched.
            if (itemAtEnd.id == ID_MORE_LOADING) {
                requestDynamicSquare(false)
            }
        }
    })

    fun getPagedList(): LiveData<PagedList<UWrapper>> = pagedList

    fun getLoadStatus(): LiveData<LoadStatus> = loadStatus

    /** Rows of the current state: the optional hint and live strip, then the dynamics. */
    private fun rows(): List<String> {
        val rows = ArrayList<String>()
        if (state.newMessageCount > 0) rows.add(ID_NEW_MESSAGE)
        if (state.dataLive.isNotEmpty()) rows.add(ID_FOLLOW_LIVES)
        rows.addAll(state.list)
        return rows
    }

    private fun refresh() {
        // Invalidating makes the factory build a new source that reads the current state.
        dataSource?.invalidate()
        if (loadStatus.value != state.loading) {
            loadStatus.value = state.loading
        }
    }

    fun createDataSourceFactory() = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val ds = object : ItemPositionalDataSource() {
                override fun countItems(): Int = rows().size

                override fun loadItems(position: Int, count: Int): List<UWrapper> {
                    val rows = rows()
                    val from = Math.max(0, position)
                    val to = Math.min(rows.size, position + count)
                    return rows.safeSubList(from, to).map { toWrapper(it) }
                }
            }
            // The newest source is kept so refresh() invalidates the one the pager is using.
            dataSource = ds
            return ds
        }
    }

    private fun toWrapper(id: String): UWrapper = when (id) {
        ID_NEW_MESSAGE -> UWrapper(type = ItemTypeIds.followNewMessageType, id = id, extra = state.newMessageCount)
        ID_FOLLOW_LIVES -> UWrapper(type = ItemTypeIds.followLivesType, id = id, extra = state.dataLive.toMutableList())
        // Placeholders come from HomeCache; a dynamic id becomes a square row.
        else -> HomeCache[id] ?: UWrapper(type = ItemTypeIds.followSquareType, id = id, extra = state.dataSquare[id])
    }

    fun requestDynamicSquare(refresh: Boolean) = runOnStore {
        loadPage(refresh)
    }

    private fun loadPage(refresh: Boolean) {
        // Only a refresh sets LOADING, so overlapping refreshes are dropped while appends pass.
        if (state.loading.isLoading()) return
        // A refresh restarts the cursor at 0. An append continues after the last loaded dynamic.
        val pageDynamicIdUid = if (refresh) 0 else state.pageDynamicIdUid
        if (refresh) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.value = state.loading
        }
        apiService().getMemberDynamicListV3(TYPE_FOLLOW, pageDynamicIdUid, PAGE_SIZE)
                .map(ApiResultDataMapper<List<DynamicSquareBean>>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<List<DynamicSquareBean>>() {
                    override fun onNext(t: List<DynamicSquareBean>) {
                        onPageLoaded(refresh, t)
                    }

                    override fun onError(e: Throwable) {
                        onLoadFailed(refresh)
                    }
                })
    }

    private fun onLoadFailed(refresh: Boolean) {
        state = if (refresh) {
            state.copy(loading = LoadStatus.FAILURE, list = listOf(ID_ERROR))
        } else {
            state.copy(loading = LoadStatus.FAILURE,
                    list = state.list.withoutElement(ID_MORE_LOADING).plusElement(ID_NO_MORE))
        }
        refresh()
    }

    private fun onPageLoaded(refresh: Boolean, list: List<DynamicSquareBean>) {
        val ids = list.map { it.dynamicId.toString() }
        val data = state.dataSquare.putAllPairs(list.map { Pair(it.dynamicId.toString(), it) })
        // A page shorter than the requested size is the last one.
        val tail = if (list.size < PAGE_SIZE) ID_NO_MORE else ID_MORE_LOADING
        state = if (refresh) {
            if (list.isEmpty()) {
                state.copy(pageDynamicIdUid = 0, loading = LoadStatus.SUCCESS, list = listOf(ID_EMPTY))
            } else {
                state.copy(pageDynamicIdUid = list.last().dynamicId, loading = LoadStatus.SUCCESS,
                        list = ids.plusElement(tail), dataSquare = data)
            }
        } else {
            if (list.isEmpty()) {
                state.copy(list = state.list.withoutElement(ID_MORE_LOADING).plusElement(ID_NO_MORE))
            } else {
                state.copy(pageDynamicIdUid = list.last().dynamicId,
                        list = state.list.withoutElement(ID_MORE_LOADING).plusAll(ids).plusElement(tail),
                        dataSquare = data)
            }
        }
        refresh()
    }

    /** Loads the followed members who are live now, shown as the strip above the dynamics. */
    fun requestFollowLive() {
        apiService().getFollowMemberLive(PAGE_SIZE, 1)
                .map(ApiResultDataMapper<LiveListPageBean>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
                    override fun onNext(t: LiveListPageBean) {
                        state = state.copy(dataLive = t.content.orEmpty())
                        refresh()
                    }
                })
    }

    /** Asks the server for the unread dynamic-message count, shown as the hint row and the Moments badge. */
    fun requestFollowNewMessage() {
        apiService().getUnreadDynamicMessageCount()
                .map(ApiResultDataMapper<UnreadMessage>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<UnreadMessage>() {
                    override fun onNext(t: UnreadMessage) {
                        updateUnreadMessageItem(t.unReadDynamicMessageCount ?: 0)
                        EventBus.getDefault().postSticky(EventDynamicMessage(t.unReadDynamicMessageCount ?: 0))
                    }
                })
    }

    /** Sets the unread count; 0 removes the hint row. */
    fun updateUnreadMessageItem(count: Int) = runOnStore {
        if (state.newMessageCount != count) {
            state = state.copy(newMessageCount = count)
            refresh()
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        /** The list type of getMemberDynamicListV3 for followed members (the square uses 1). */
        private const val TYPE_FOLLOW = 2
        private const val ID_NEW_MESSAGE = "id_follow_new_message"
        private const val ID_FOLLOW_LIVES = "id_follow_lives"
        private const val ID_MORE_LOADING = "id_more_loading"
        private const val ID_NO_MORE = "id_no_more"
        private const val ID_EMPTY = "id_empty"
        private const val ID_ERROR = "id_error"
    }
}
