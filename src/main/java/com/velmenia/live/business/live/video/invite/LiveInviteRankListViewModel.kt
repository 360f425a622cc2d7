/*
 * Loads the invitation ranking for the current user's room and exposes it as a paged list plus a
 * load status. All data sits in one immutable LiveInviteRankState, which is replaced by copy on
 * each transition: loading, success with member ids, empty or error. Each replacement is followed
 * by invalidating the current data source, so the paging factory builds a new source that reads
 * the latest state. The status is also pushed to statusLiveData, which drives the fragment's
 * refresh spinner.
 */
package com.velmenia.live.business.live.video.invite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveInviteRankState
import app.live.LoadStatusUtils
import app.live.InviteMemberViewType
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.observeOnStore
import app.live.subscribeOnIO
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.charge.ContactBean
import kotlin.math.max
import kotlin.math.min

class LiveInviteRankListViewModel: ViewModel() {
    /**
     * Pages hold 20 items each.
     */
    val pagedList: LiveData<PagedList<UWrapper>> =
        createDataSourceFactory().toLiveData(20, boundaryCallback = ItemAtEndCallback())
    val statusLiveData = MutableLiveData<LoadStatus>()

    /**
     * Reassigned each time the factory builds a source, so invalidation reaches the one currently
     * in use.
     */
    var dataSource: ItemPositionalDataSource? = null
    var state: LiveInviteRankState = LiveInviteRankState()
        private set

    private fun loadContacts() {
        // While a request is in flight, further calls return at once, so repeated pulls don't
        // stack requests.
        if (LoadStatusUtils.isLoading(state.loading)) {
            return
        }
        setLoading()

        ApiManager.getInstance().apiService.getInvitationRanking(getUser().roomNo)
            .map(ApiResultDataMapper<List<ContactBean>>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object: SimpleSubscriber<List<ContactBean>>() {
                override fun onNext(t: List<ContactBean>) {
                    onContactsLoaded(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    setFailedState()
                }

            })
    }

    private fun setFailedState() {
        //+++状态转移点1+++
        state = state.copy(list = listOf("id_error"), loading = LoadStatus.FAILURE)
        invalidateDataSource()
    }

    fun requestRank() {
        runOnStore { loadContacts() }
    }

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                return object : ItemPositionalDataSource() {
                    override fun loadItems(start: Int, count: Int): List<UWrapper> {
                        // Indices are clamped to the current list: with 7 ids, start 5 and count
                        // 20 give the range 5 to 7, which is two items.
                        val rawList = state.list.safeSubList(max(0, start), min(state.list.size, start + count))
                        // Each id resolves to a cached wrapper from HomeCache when one exists.
                        // Otherwise a new wrapper is built with the contact stored under that id;
                        // marker ids are never put into data here.
                        return rawList.map { id ->
                            HomeCache[id] ?: UWrapper(InviteMemberViewType.id, id, data = state.data[id] )
                        }
                    }

                    override fun countItems(): Int {
                        return state.list.size
                    }
                }.apply {
                    dataSource = this
                }
            }
        }
    }

    private class ItemAtEndCallback : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            if ("id_more_loading" == itemAtEnd.id) {
            }
        }
    }

    private fun setLoading() {
        //+++状态转移点1+++
        state = state.copy(loading = LoadStatus.LOADING)
        statusLiveData.value = state.loading
    }

    private fun invalidateDataSource() {
        dataSource?.invalidate()

        /**
         * 下面这行代码是防止首次进来的时候，由于loading状态不会发生变化，导致不会收到通知
         */
        if (statusLiveData.value != state.loading) {
            statusLiveData.value = state.loading
        }

    }

    private fun onContactsLoaded(list: List<ContactBean>) {
        if (list.isEmpty()) {
            //+++状态转移点2+++
            state = state.copy(page = 1, list =  listOf("id_empty"), loading = LoadStatus.SUCCESS)
        } else {
            // Trace: 5 contacts give hasMore true and end the list with "id_no_more", while 20 or
            // more end it with "id_more_loading".
            val hasMore = list.size < 20

            // Ids are member ids as strings, and each contact goes into data under the same
            // string, which is how loadItems finds it.
            state = state.run {
                copy(
                    page = 1,
                    list = (list.map { it.memberId.toString() })
                        .plusElement(if (hasMore) "id_no_more" else "id_more_loading"),
                    data = data.putAllPairs(list.map { Pair(it.memberId.toString(), it) }),
                    loading = LoadStatus.SUCCESS
                )
            }
        }
        // Runs after both branches so the new list reaches the adapter.
        invalidateDataSource()
    }

}
