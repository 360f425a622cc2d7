/*
 * Keeps the all-dynamics feed as an id list plus an item map in AllDynamicState, and exposes it to
 * the UI as a paged list. requestAllDynamic runs fetchDynamic through runOnStore. The response
 * then reaches applyResult or setErrorState; both rebuild state and call notifyStatusChanged. That
 * call invalidates the current ListPageDataSource, so the factory creates a new one that reads the
 * new state.ids, and it publishes the status only when it changed. Sentinel ids such as
 * id_more_loading sit at the tail of the list.
 */
package com.velmenia.live.business.home.dynamic.redux.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.AllDynamicState
import live.ApiParams
import app.live.BaseViewModel
import app.live.DynamicDiffCallback
import app.live.DynammicUWrapper
import app.live.ListPageDataSource
import app.live.LiveDataHolder
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.business.home.dynamic.redux.ItemType
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.DynamicItem

class AllDynamicViewModel : BaseViewModel() {

    /**
     * Gets LOADING when a refresh starts, then each status change from notifyStatusChanged; an
     * equal value is not set again.
     */
    private val loadStatus = LiveDataHolder<LoadStatus>()

    var dataSource: ListPageDataSource? = null
    var state = AllDynamicState()
    /**
     * Cursor sent with each page request: the dynamicId of the last item in the previous response,
     * reset to 0 whenever page 1 is requested.
     */
    var lastDynamicId: Int = 0
    /**
     * Incremented by each refresh. A load-more response whose captured generation no longer
     * matches is ignored, so a page fetched before a refresh is not appended to the refreshed
     * list.
     */
    private var refreshGeneration = 0
    val pagedList: LiveData<PagedList<DynammicUWrapper>>

    init {
        // Page size 20 matches the request size and the under-20 threshold in applyResult.
        pagedList = dataSourceFactory().toLiveData(20, boundaryCallback = object : PagedList.BoundaryCallback<DynammicUWrapper>() {
            override fun onItemAtEndLoaded(itemAtEnd: DynammicUWrapper) {
                // Only the id_more_loading sentinel asks for the next page; a list ending in
                // id_no_more or id_error stops here.
                if ("id_more_loading" == itemAtEnd.id) {
                    requestAllDynamic(false)
                }
            }
        })
    }

    fun requestAllDynamic(isRefresh: Boolean) {
        runOnStore {
            fetchDynamic(isRefresh)
        }
    }

    private fun setLoadingState(isRefresh: Boolean) {
        if (isRefresh) {
            state = state.copy(status = LoadStatus.LOADING)
            loadStatus.setValue(state.status)
        }
    }

    /**
     * A failed refresh replaces the whole list with id_error. A failed load-more keeps the loaded
     * ids and swaps the loading sentinel for id_no_more, so no further page is requested.
     */
    private fun setErrorState(isRefresh: Boolean) {
        state = if (isRefresh) {
            state.copy(ids = listOf("id_error"), status = LoadStatus.FAILURE)
        } else {
            state.copy(ids = state.ids.withoutElement("id_more_loading").plusElement("id_no_more"), status = LoadStatus.FAILURE)
        }
        notifyStatusChanged()
    }

    private fun notifyStatusChanged() {
        dataSource?.invalidate()
        if (loadStatus.value != state.status) {
            loadStatus.value = state.status
        }
    }

    private fun fetchDynamic(isRefresh: Boolean) {
        // Only a refresh sets LOADING, so this check stops new calls while a refresh is pending; a
        // load-more leaves the status as it was.
        if (state.status.isLoading) {
            return
        }
        setLoadingState(isRefresh)
        if (isRefresh) {
            refreshGeneration++
        }
        val generation = refreshGeneration
        // After two loaded pages, state.page is 2, so a load-more asks for page 3 with
        // lastDynamicId as the cursor.
        val page = if (isRefresh) 1 else state.page + 1
        if (page == 1) {
            lastDynamicId = 0
        }
        val params = ApiParams.getInstance()
                .requestTypeDynamic(1, page, 20, lastDynamicId)
        val observable = ApiManager.getInstance().apiService
                .getMemberDynamicListV2(params)
                .subscribeOnIO()
                .observeOnStore()
        observable.subscribe(object : SimpleSubscriber<ApiResult<List<DynamicItem>>>() {
            override fun onNext(event: ApiResult<List<DynamicItem>>) {
                super.onNext(event)
                // Refresh results are always applied; a load-more result is dropped if a refresh
                // started after it was sent.
                if (!isRefresh && generation != refreshGeneration) {
                    return
                }
                applyResult(isRefresh, event.data)
                event.data?.let {  list ->
                    if (list.isNotEmpty()) {
                        // Set after applyResult, so the next load-more sends the id of the last
                        // item just received; an empty list leaves the cursor unchanged.
                        lastDynamicId = list.last().dynamicId
                    }
                }
            }

            override fun onError(t: Throwable) {
                if (!isRefresh && generation != refreshGeneration) {
                    return
                }
                setErrorState(isRefresh)
                t.printStackTrace()
            }
        })
    }

    private fun dataSourceFactory(): DataSource.Factory<Int, DynammicUWrapper> {
        return object : DataSource.Factory<Int, DynammicUWrapper>() {
            override fun create(): DataSource<Int, DynammicUWrapper> {
                return object : ListPageDataSource() {
                    override fun count(): Int {
                        return state.ids.size
                    }

                    /**
                     * Clamps the window to the list: position 40 and count 20 on 45 ids gives
                     * indices 40 to 45, which is five wrappers. A wrapper found by
                     * DynamicDiffCallback is reused; otherwise the item comes from state.items,
                     * which is null for sentinel ids.
                     */
                    override fun loadItems(position: Int, count: Int): List<DynammicUWrapper> {
                        val list = state.ids
                        val startPosition = Math.max(0, position)
                        val endPosition = Math.min(list.size, position + count)
                        return list.safeSubList(startPosition, endPosition)
                                .map { dynamicId ->
                                    DynamicDiffCallback.findWrapper(dynamicId)
                                            ?: DynammicUWrapper(id = dynamicId,type = ItemType.AllDynamicType, allDynamicItem = state.items[dynamicId])
                                }
                    }
                }.also {
                    // Kept so that notifyStatusChanged can invalidate it and force a new create()
                    // against the latest state.
                    dataSource = it
                }
            }
        }
    }

    /**
     * A null list counts as empty. On refresh, an empty list gives only id_empty; 20 items give 20
     * ids plus id_more_loading, and 7 give 7 ids plus id_no_more. On load-more, the trailing
     * id_more_loading is removed, the new ids are appended and the same rule picks the tail; an
     * empty page adds id_no_more and leaves page unchanged.
     */
    private fun applyResult(isRefresh: Boolean, list: List<DynamicItem>?) {
        val array = list ?: emptyList()
        if (isRefresh) {
            if (array.isEmpty()) {
                state = state.copy(page = 1, ids = listOf("id_empty"), status = LoadStatus.SUCCESS)
            } else {
                val noMore = array.size < 20
                state = state.copy(
                        page = 1,
                        ids = array.map { it.dynamicId.toString() }.plusElement(if (noMore) "id_no_more" else "id_more_loading"),
                        items = state.items.putAllPairs(array.map { Pair(it.dynamicId.toString(), it) }),
                        status = LoadStatus.SUCCESS
                )
            }
        } else {
            if (array.isEmpty()) {
                state = state.copy(ids = state.ids.withoutElement("id_more_loading").plusElement("id_no_more"))
            } else {
                state = state.copy(
                        page = state.page + 1,
                        ids = state.ids.withoutElement("id_more_loading").plusAll(array.map { it.dynamicId.toString() }).plusElement(if (array.size < 20) "id_no_more" else "id_more_loading"),
                        items = state.items.putAllPairs(array.map { Pair(it.dynamicId.toString(), it) })
                )
            }
        }
        notifyStatusChanged()
    }
}
