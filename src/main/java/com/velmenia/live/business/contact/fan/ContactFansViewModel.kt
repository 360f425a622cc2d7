/*
 * Keeps the paged fans list for memberId as an immutable state holding an ordered id list and a
 * contacts map. The id list mixes member id strings with sentinel ids for loading more, end of
 * list, empty and error. Requests run through runOnStore and fetch pages of 20. Each response or
 * failure replaces state with a copy and then invalidates the current data source, so paging
 * rebuilds the list from the new state. loadFans sends whatever memberId holds, and that starts at
 * -1.
 */
package com.velmenia.live.business.contact.fan

import live.ApiParams

import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.ContactFansState
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.UWrapper
import androidx.lifecycle.MutableLiveData
import app.live.AppLogger
import app.live.SimpleSubscriber
import app.live.ContactViewType
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ContactListBean
import kotlin.math.max
import kotlin.math.min

class ContactFansViewModel : ViewModel() {
    /**
     * Set to the data source most recently created by the factory, so invalidateData acts on the
     * one paging currently uses.
     */
    var dataSource: ItemPositionalDataSource? = null

    val loadStatus = MutableLiveData<LoadStatus>()

    /**
     * Replaced with copies only, never changed in place, and writable only inside this class.
     */
    var state = ContactFansState()
        private set

    private fun createDataSourceFactory() = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val dataSource2 = object : ItemPositionalDataSource() {
                // The count includes sentinel ids, so a sentinel becomes a list item like any
                // member.
                override fun countItems() = state.ids.size

                override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
                    val ids = state.ids
                    // Both bounds are clamped to the id list. With 25 ids, start 20 and count 20,
                    // the sublist is 20 to 25, giving 5 items.
                    val range = ids.safeSubList(max(0, startPosition), min(ids.size, startPosition + loadCount))
                    // An entry found in HomeCache under the id is used as it is; otherwise a
                    // ContactViewType.id wrapper is built around the contact from state.
                    return range.map {
                        // Sentinel ids have no entry in contacts, so their UWrapper carries null
                        // data.
                        HomeCache[it] ?: UWrapper(
                                ContactViewType.id, it,
                                extra = state.contacts[it])
                    }
                }
            }
            dataSource = dataSource2
            return dataSource2
        }
    }

    var memberId = -1



    /**
     * The page size matches the 20 requested per API call.
     */
    val pagedList = createDataSourceFactory().toLiveData(pageSize = 20, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            // More is fetched only when the last loaded item is the loading sentinel, so lists
            // ending in "id_no_more", "id_empty" or "id_error" never trigger a request.
            if ("id_more_loading" == itemAtEnd.id) {
                loadFans(initial = false)
            }
        }
    })

    /**
     * Invalidation makes paging call the factory again, and the new source reads the current
     * state. The status is posted only when it differs, which avoids repeat notifications.
     */
    private fun invalidateData() {
        dataSource?.invalidate()
        if (loadStatus.value != state.loadStatus) {
            loadStatus.postValue(state.loadStatus)
        }
    }

    /**
     * A failed first page replaces the whole list with the error sentinel. A failed later page
     * swaps the loading sentinel for "id_no_more", which stops further automatic loads.
     */
    private fun onLoadFailed(initial: Boolean) {
        if (initial) {
            state = state.copy(ids = listOf("id_error"), loadStatus = LoadStatus.FAILURE)
        } else {
            state = state.copy(ids = state.ids.withoutElement("id_more_loading").plusElement("id_no_more"), loadStatus = LoadStatus.FAILURE)
        }
        invalidateData()
    }

    fun loadFans(initial: Boolean) {
        runOnStore { requestFans(initial) }
    }

    /**
     * Only the initial load marks LOADING; a next-page request leaves the status as it was.
     */
    private fun setLoading(initial: Boolean) {
        if (initial) {
            state = state.copy(loadStatus = LoadStatus.LOADING)
            loadStatus.postValue(state.loadStatus)
        }
    }

    private fun requestFans(initial: Boolean) {
        if (state.loadStatus.isLoading()) {
            return
        }

        setLoading(initial)

        // An initial load always asks for page 1; otherwise the next page follows the last stored
        // one, so page 3 leads to a request for 4.
        val page = if (initial) 1 else state.page + 1

        AppLogger.log("联系人fans-memberId: $memberId")
        ApiManager.getInstance().apiService
                .getFanMemberList(ApiParams.getInstance().requestMemberPage(memberId, page, 20))
                .map(ApiResultDataMapper())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<ContactListBean>() {
                    override fun onNext(t: ContactListBean) = handleFansResponse(initial, t)

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        onLoadFailed(initial)
                    }
                })
    }

    /**
     * A null content list is treated like an empty one.
     */
    private fun handleFansResponse(initial: Boolean, result: ContactListBean): Unit {
        val data = result.content ?: emptyList()
        if (initial) {
            state = if (data.isEmpty()) {
                state.copy(page = 1, ids = listOf("id_empty"), loadStatus = LoadStatus.SUCCESS)
            } else {
                // Fewer than 20 results ends the list. With 12 results the ids become the 12
                // members plus "id_no_more"; with 20 results they end with "id_more_loading".
                val isLastPage = data.size < 20
                state.let {
                    val contacts = it.contacts
                    val users = data
                    it.copy(page = 1,
                            ids = users.map { user -> user.memberId.toString() }.run { if (isLastPage) plusElement("id_no_more") else plusElement("id_more_loading") },
                            contacts = contacts.putAllPairs(users.map { user -> user.memberId.toString() to user }),
                            loadStatus = LoadStatus.SUCCESS)
                }
            }
        } else {
            // An empty later page ends the list and leaves the page number unchanged.
            if (data.isEmpty()) {
                state = state.run {
                    copy(ids = this.ids.withoutElement("id_more_loading").plusElement("id_no_more"))
                }
            } else {
                // The new ids are appended, and the loading sentinel is moved back to the end even
                // when fewer than 20 arrive, so only an empty page ends a list that was extended.
                state = state.run {
                    copy(page = this.page + 1,
                            ids = this.ids.withoutElement("id_more_loading")
                                    .plusAll(data.map { bean -> bean.memberId.toString() })
                                    .plusElement("id_more_loading"),
                            contacts = this.contacts.putAllPairs(data.map { bean -> bean.memberId.toString() to bean}))
                }
            }
        }
        invalidateData()
    }


}
