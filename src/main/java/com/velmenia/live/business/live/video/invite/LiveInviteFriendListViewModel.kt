/*
 * Loads contacts from getFriendList page by page into state. It keeps row ids in order in
 * state.list and beans keyed by member id in state.data, and serves them as a PagedList of
 * UWrapper rows that LiveInviteFriendListFragment submits to its adapter. requestInviteFriend
 * hands fetchPage to runOnStore. applyContacts or onLoadFailed then replace state with a copy and
 * call updateStatus, whose invalidation lets the factory build a fresh data source over the new
 * list. Marker ids ("id_more_loading", "id_no_more", "id_empty", "id_error") are rows of their
 * own.
 */
package com.velmenia.live.business.live.video.invite

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.LiveInviteFriendState as InviteFriendState
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LoadStatusUtils
import app.live.InviteMemberViewType
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import androidx.paging.toLiveData
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ContactListBean
import kotlin.math.max
import kotlin.math.min

class LiveInviteFriendListViewModel : BaseViewModel() {
    val loadStatus = LiveDataHolder<LoadStatus>()

    /**
     * Each change replaces it with a copy; the current data source reads it on every load.
     */
    var state: InviteFriendState = InviteFriendState()

    /**
     * Only the latest source is kept; it is what updateStatus invalidates.
     */
    var dataSource: ItemPositionalDataSource? = null

    // Bumped by each first-page load; results from requests started before it are ignored.
    private var generation = 0

    // Reaching the "id_more_loading" row at the end of the list requests the next page
    val pagedList: LiveData<PagedList<UWrapper>> = dataSourceFactory().toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    if ("id_more_loading" == itemAtEnd.id) requestInviteFriend(false)
                }
            })

    private fun dataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                return object : ItemPositionalDataSource() {
                    override fun countItems(): Int = state.list.size

                    /**
                     * Bounds are clamped: with 25 ids, start 20 and size 20 yield ids 20 to 24.
                     * Marker ids have no state.data entry, so their wrapper gets null data unless
                     * HomeCache holds one.
                     */
                    override fun loadItems(startPosition: Int, loadSize: Int): List<UWrapper> {
                        return state.list
                                .safeSubList(max(0, startPosition),
                                             min(state.list.size, startPosition + loadSize))
                                .map { HomeCache.get(it) ?: UWrapper(InviteMemberViewType.id, it, data = state.data[it]) }
                    }
                }.also { dataSource = it }
            }
        }
    }

    /**
     * A new state.list reaches the adapter only through this invalidation. loadStatus is assigned
     * only when it differs, so unchanged statuses don't re-notify the fragment's spinner observer.
     */
    private fun updateStatus() {
        dataSource?.invalidate()
        if (loadStatus.value != state.loading)
            loadStatus.value = state.loading
    }

    fun requestInviteFriend(initial: Boolean) {
        runOnStore {
            fetchPage(initial)
        }
    }

    /**
     * A failed first page shows just "id_error". A failed later page keeps its rows, ends them
     * with "id_no_more" and sets FAILURE, which lets the next call past the busy check.
     */
    private fun onLoadFailed(isFirstPage: Boolean) {
        if (isFirstPage) {
            state = state.copy(list = listOf("id_error"),
                               loading = LoadStatus.FAILURE)
        } else
            state = (state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"),
                                loading = LoadStatus.FAILURE))
        updateStatus()
    }

    /**
     * Later pages show no loading state. A first page sets LOADING without invalidating, so old
     * rows remain until the response.
     */
    private fun showLoading(isFirstPage: Boolean) {
        if (!isFirstPage) return
        state = state.copy(loading = LoadStatus.LOADING)
        loadStatus.value = state.loading

    }

    private fun fetchPage(isFirstPage: Boolean) {
        // While a first-page load is in flight, its LOADING status makes every call,
        // pull-to-refresh included, return here.
        if (LoadStatusUtils.isLoading(state.loading)) return
        showLoading(isFirstPage)
        if (isFirstPage) generation++
        val requestGeneration = generation
        // Pages are numbered from 1, so state.page 2 gives a request for page 3.
        val nextPage = if (isFirstPage) 1 else state.page + 1
        apiService()
                .getFriendList(ApiParams.getInstance().requestMemberPage(-1, nextPage, 20))
                .map(ApiResultDataMapper<ContactListBean>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<ContactListBean>() {
                    override fun onNext(data: ContactListBean) {
                        if (requestGeneration != generation) return
                        applyContacts(isFirstPage, data)
                    }

                    override fun onError(e: Throwable) {
                        // Stale errors still reach the parent handler but leave state alone.
                        super.onError(e)
                        if (requestGeneration != generation) return
                        onLoadFailed(isFirstPage)
                    }
                })
    }

    private fun applyContacts(isFirstPage: Boolean, result: ContactListBean) {
        // A null content field is handled like an empty page.
        val content = result.content ?: emptyList()
        if (isFirstPage) {
            if (content.isEmpty()) {
                state = state.copy(page = 1,
                                   list = listOf("id_empty"),
                                   loading = LoadStatus.SUCCESS)
            } else {
                // Fewer than 20 results on the first page means nothing follows. For example, 7
                // results end with "id_no_more", and 20 end with "id_more_loading".
                val isLastPage = content.size < 20
                val newData = content.map { it.memberId.toString() to it }
                // Merging into data without clearing it keeps older beans, but only ids in the new
                // list are shown.
                state = state.copy(page = 1,
                                   list = content.map { it.memberId.toString() }.plusElement(if (isLastPage) "id_no_more"
                                   else "id_more_loading"),
                                   data = state.data.putAllPairs(newData),
                                   loading = LoadStatus.SUCCESS)
            }
        } else {
            // An empty later page swaps the loader for "id_no_more" and leaves page and loading
            // unchanged.
            if (content.isEmpty()) {
                state = state.copy(list = state.list
                        .withoutElement("id_more_loading").plusElement("id_no_more"))
            } else {
                // The loader moves to the new end even after a short page, so reaching it requests
                // again. The list ends only when a page comes back empty or fails.
                state = state.copy(page = state.page + 1,
                                   list = (state.list.withoutElement("id_more_loading").plusAll(content.map { it.memberId.toString() }).plusElement("id_more_loading")),
                                   data = state.data.putAllPairs(content.map { it.memberId.toString() to it }))
            }
        }
        updateStatus()
    }
}
