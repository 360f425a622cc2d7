/*
 * Loads a member's followed contacts page by page and exposes them to the Paging library as a
 * LiveData of PagedList. All list content lives in state: an ordered list of string ids that
 * includes marker ids (id_more_loading, id_no_more, id_empty, id_error), plus a map from id to
 * ContactBean. Each result or failure is folded into a new copy of state. invalidateAndNotify then
 * invalidates the current data source, so the factory builds a fresh one that reads the updated
 * state. Reaching the id_more_loading marker at the end of the list requests the next page.
 */
package com.velmenia.live.business.contact.follow

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.CollectionUtils2
import app.live.LiveContactFollowsState as ContactFollowsState
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.UWrapper
import app.live.LiveDataHolder
import app.live.LoadStatusUtils
import app.live.AppLogger
import app.live.SimpleSubscriber
import app.live.ContactViewType
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ContactListBean

class ContactFollowsViewModel : BaseViewModel() {

    /**
     * Holds the most recently created source; invalidating it is how state changes reach the
     * PagedList.
     */
    var dataSource: ItemPositionalDataSource? = null
    
    val loadStatus = LiveDataHolder<LoadStatus>()
    
    var state = ContactFollowsState()

    var memberId = -1

    val pagedList: LiveData<PagedList<UWrapper>>

    init {
        pagedList = createDataSourceFactory().toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // Only the loading marker triggers a fetch; a list ending in id_no_more,
                    // id_empty or id_error requests nothing more at its end.
                    if ("id_more_loading" == itemAtEnd.id) {
                        requestContactFriends(false)
                    }
                }
            }
        )
    }

    private fun invalidateAndNotify() {
        dataSource?.invalidate()
        // The check compares by reference, so the holder is set only when the status object
        // changes.
        if (loadStatus.value !== state.loading) loadStatus.value = state.loading
    }

    private fun applyFailure(isFirstLoad: Boolean) {
        // A failed first page leaves only the error marker. A failed later page keeps its rows and
        // ends the list with id_no_more, which stops further paging. In both cases page is
        // unchanged.
        state = if (isFirstLoad) {
            state.copy(
                list = CollectionUtils2.singletonList("id_error"),
                loading = LoadStatus.FAILURE
            )
        } else {
            state.copy(
                list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"),
                loading = LoadStatus.FAILURE
            )
        }
        invalidateAndNotify()
    }

    fun requestContactFriends(isFirstLoad: Boolean) {
        runOnStore {
            fetchFollows(isFirstLoad)
        }
    }

    private fun setLoading(isFirstLoad: Boolean) {
        // Only first loads mark LOADING, so paging requests neither show the spinner nor trip the
        // guard in fetchFollows.
        if (isFirstLoad) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.value = state.loading
        }
    }

    private fun fetchFollows(isFirstLoad: Boolean) {
        if (LoadStatusUtils.isLoading(state.loading)) return
        setLoading(isFirstLoad)
        // For example, with state.page at 2 a follow-up asks for page 3; page advances only when
        // that page returns rows.
        val page = if (isFirstLoad) 1 else state.page + 1
        AppLogger.d("联系人follows-memberId: ${memberId}")
        apiService().getFollowMemberList1(ApiParams.getInstance()
            .requestMemberPage(memberId, page, 20))
            .map(ApiResultDataMapper<ContactListBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<ContactListBean>() {
                override fun onNext(t: ContactListBean) {
                    applyFollowsResult(isFirstLoad, t)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    applyFailure(isFirstLoad)
                }
            })
    }

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                val source = object : ItemPositionalDataSource() {
                    override fun countItems() = state.list.size

                    // The range is clamped to the list, so with 25 ids, startPosition 20 and count
                    // 20 yield ids 20 to 24. Ids found in HomeCache are reused, and the rest
                    // become contact rows carrying their bean from data.
                    override fun loadItems(startPosition: Int, count: Int): List<UWrapper> {
                        val ids = state.list.safeSubList(
                            startPosition.coerceAtLeast(0),
                            (startPosition + count).coerceAtMost(state.list.size)
                        )
                        return ids.map {
                            HomeCache.get(it) ?: UWrapper(
                                type = ContactViewType.id,
                                id = it,
                                extra = state.data[it]
                            )
                        }
                    }
                }
                dataSource = source
                return source
            }
        }
    }

    private fun applyFollowsResult(isFirstLoad: Boolean, result: ContactListBean) {
        val content = result.content ?: emptyList()
        if (isFirstLoad) {
            if (content.isEmpty()) {
                state = state.copy(
                    page = 1,
                    list = CollectionUtils2.singletonList("id_empty"),
                    loading = LoadStatus.SUCCESS
                )
            } else {
                // A full page of 20 implies more may follow: 12 results end with id_no_more, and
                // 20 results end with id_more_loading.
                val isLastPage = content.size < 20
                // data is merged rather than replaced, so beans from earlier loads stay in the map
                // after a refresh.
                state = state.copy(
                    page = 1,
                    list = content.map { it.memberId.toString() }.let {
                        if (isLastPage) it.plusElement("id_no_more")
                        else it.plusElement("id_more_loading")
                    },
                    data = state.data.putAllPairs(content.map { it.memberId.toString() to it }),
                    loading = LoadStatus.SUCCESS
                )
            }
        } else {
            if (content.isEmpty()) {
                // An empty later page swaps the loading marker for id_no_more, leaving page and
                // loading as they were.
                state = state.copy(
                    list = state.list.withoutElement("id_more_loading")
                        .plusElement("id_no_more")
                )
            } else {
                // A non-empty later page always ends with the loading marker again, even when it
                // holds fewer than 20 rows, so the end is found only when a request returns no
                // rows.
                state = state.copy(
                    page = state.page + 1,
                    list = state.list.withoutElement("id_more_loading")
                        .plusAll(content.map { it.memberId.toString() })
                        .plusElement("id_more_loading"),
                    data = state.data.putAllPairs(content.map { it.memberId.toString() to it })
                )
            }
        }
        invalidateAndNotify()
    }
}
