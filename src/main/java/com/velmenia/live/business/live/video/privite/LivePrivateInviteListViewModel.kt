/*
 * Keeps the invite list in state as a flat list of id strings, and member data in a map keyed by
 * the same ids. Marker ids in that list stand for the loading, no-more, error and empty rows.
 * fetchPage requests a page of 20, applyPage or applyLoadFailure rewrites state, and
 * updateLoadStatus invalidates the current data source so the paged list rebuilds from state. A
 * trailing loading marker reaching the end of the list triggers the next page, and a successful
 * agree removes that member's id.
 */
package com.velmenia.live.business.live.video.privite

import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LivePrivateInviteListsState
import app.live.PrivateInviteViewType
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.safeSubList
import app.live.subscribeOnIO
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.UserListBean
import kotlin.math.max
import kotlin.math.min

/**
 * These marker ids sit in state.list next to member ids; only LOADING_ID as the last loaded item
 * makes the boundary callback request another page.
 */
private const val LOADING_ID = "id_more_loading"
private const val NO_MORE_ID = "id_no_more"
private const val ERROR_ID = "id_error"
private const val EMPTY_ID = "id_empty"

class LivePrivateInviteListViewModel : BaseViewModel() {

    val loadStatus = LiveDataHolder<LoadStatus>()
    var state = LivePrivateInviteListsState()
        private set

    // reaching the loading marker at the end requests the next page
    val pagedList = dataSourceFactory().toLiveData(pageSize = 20, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            if (LOADING_ID == itemAtEnd.id) requestPrivateInviteList(isFirstPage = false)
        }
    })

    /**
     * Each create() sets this, so invalidate always reaches the newest data source.
     */
    var dataSource: ItemPositionalDataSource? = null
    private fun dataSourceFactory() = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            return object : ItemPositionalDataSource() {
                override fun countItems(): Int {
                    return state.list.size
                }

                /**
                 * The range is clamped to the list. Marker ids never get an entry in state.data,
                 * so their new wrappers carry no data.
                 */
                override fun loadItems(startIndex: Int, limit: Int): List<UWrapper> {
                    // cached item, or a new wrapper around the id and its loaded data
                    return state.list.safeSubList(max(0, startIndex), min(state.list.size, startIndex + limit)).map { item ->
                        HomeCache.get(item) ?: UWrapper(PrivateInviteViewType.id, item, extra = state.data[item])
                    }
                }
            }.apply {
                this@LivePrivateInviteListViewModel.dataSource = this
            }
        }
    }

    fun requestPrivateInviteList(isFirstPage: Boolean) = runOnStore { fetchPage(isFirstPage) }
    /**
     * Every state change ends here. Invalidating makes the paged list reload from state.list, and
     * loadStatus is set only when its value changed.
     */
    private fun updateLoadStatus() {
        dataSource?.invalidate()
        if (loadStatus.value != state.loading) loadStatus.value = state.loading
    }

    private fun applyLoadFailure(isFirstPage: Boolean) {
        when {
            isFirstPage -> {
                // A failed first page replaces the whole list with one error row. A failed later
                // page swaps the loading marker for the no-more marker, e.g. [a, b, LOADING]
                // becomes [a, b, NO_MORE], so no further page is requested.
                state = state.copy(list = listOf(ERROR_ID), loading = LoadStatus.FAILURE)
            }
            else -> {
                state = state.copy(list = state.list - LOADING_ID + NO_MORE_ID, loading = LoadStatus.FAILURE)
            }
        }
        this.updateLoadStatus()
    }

    /**
     * Only a first-page request sets LOADING, so later pages load without the refresh spinner.
     */
    private fun showLoading(isFirstPage: Boolean) {
        when {
            isFirstPage -> {
                state = state.copy(loading = LoadStatus.LOADING)
                loadStatus.value = state.loading
            }
        }
    }

    private fun removeMember(memberId: String) {
        state = state.copy(list = state.list - memberId)
        this.updateLoadStatus()
    }

    private fun fetchPage(isFirstPage: Boolean) {
        // Only a first-page request marks the state as loading, so this check skips a call while a
        // first-page load is still pending.
        if (isLoading(state.loading)) return
        showLoading(isFirstPage)
        // A first page is always page 1; otherwise it is one past the last applied page, e.g. page
        // 2 after the first.
        val nextPage = if (isFirstPage) 1 else (state.page + 1)
        apiService().getApplyList(nextPage, 20)
                .map(ApiResultDataMapper<List<UserListBean.ContentBean>>())
                .subscribeOnIO().observeOnStore()
                .subscribe(object : SimpleSubscriber<List<UserListBean.ContentBean>>() {
                    override fun onNext(t: List<UserListBean.ContentBean>) {
                        applyPage(isFirstPage, t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        applyLoadFailure(isFirstPage)
                    }
                })
    }

    private fun applyPage(isFirstPage: Boolean, list: List<UserListBean.ContentBean>) {
        when {
            isFirstPage -> {
                when {
                    list.isEmpty() -> {
                        state = state.copy(page = 1, list = listOf(EMPTY_ID), loading = LoadStatus.SUCCESS)
                    }
                    else -> {
                        // A full page counts as having more: 20 items end with LOADING_ID, while 7
                        // items end with NO_MORE_ID.
                        val hasMore = list.size >= 20
                        state = state.copy(
                                page = 1,
                                list = list.map { it.id.toString() }.let { if (hasMore) it + LOADING_ID else it + NO_MORE_ID },
                                data = state.data + list.map { it.id.toString() to it },
                                loading = LoadStatus.SUCCESS
                        )
                    }
                }
            }
            else -> {
                // An empty later page ends the list with NO_MORE_ID and leaves page unchanged.
                when {
                    list.isEmpty() -> {
                        state = state.copy(
                                list = state.list - LOADING_ID + NO_MORE_ID
                        )
                    }
                    else -> {
                        // The marker moves after the new ids, e.g. [a, b, LOADING] plus [c, d]
                        // gives [a, b, c, d, LOADING], whatever the size of the page.
                        state = state.copy(
                                page = state.page + 1,
                                list = (state.list - LOADING_ID + list.map { it.id.toString() }) + LOADING_ID,
                                data = state.data + list.map { it.id.toString() to it }
                        )
                    }
                }
            }
        }
        this.updateLoadStatus()
    }

    /**
     * The member id is the same string used in state.list, so success removes that row. With no
     * onError override here, a failure leaves the list as it is.
     */
    fun agreeInvite(memberId: String) {
        apiService().applyRoodWithPassword(ApiParams.getInstance().requestMember(memberId))
                .compose(ApiResultTransformer())
                .subscribeOnIO().observeOnStore()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onNext(t: ApiResult<*>) {
                        removeMember(memberId)
                    }
                })
    }

}
