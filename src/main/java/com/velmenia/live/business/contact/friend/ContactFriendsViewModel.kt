/*
 * Holds a paged friends list for the contacts screen, stored in state as a sequence of string
 * keys: member ids for rows, plus marker keys for the loading, end, error and empty rows. Requests
 * fill state through handleResult or setError. Each of these replaces state and then invalidates
 * the current paging source, so the factory builds a fresh source that reads the new list. The
 * boundary callback asks for the next page once the loading marker reaches the end.
 */
package com.velmenia.live.business.contact.friend

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ContactListBean
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveContactFriendsState
import app.live.LiveDataHolder
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.ContactViewType
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import kotlin.math.max
import kotlin.math.min

class ContactFriendsViewModel : BaseViewModel() {

    /**
     * The newest source made by the factory; invalidate() only reaches this one.
     */
    private var dataSource: ItemPositionalDataSource? = null

    val loadStatus = LiveDataHolder<LoadStatus>()

    /**
     * Replaced with copies, never changed in place; the sources read it on every countItems and
     * loadItems call.
     */
    var state = LiveContactFriendsState()
        private set

    val pagedList: LiveData<PagedList<UWrapper>>

    init {
        // Pages of 20 rows match the page size sent to the server in fetchContacts.
        pagedList = createDataSourceFactory().toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // Only the loading marker triggers a load; a list ending in the end, error or
                    // empty marker stops paging.
                    if (itemAtEnd.id == "id_more_loading") {
                        requestContactFriends(false)
                    }
                }
            })
    }

    /**
     * Must run after every state change, because the paged list only sees new rows through a fresh
     * source; loadStatus is set only when the value differs, which avoids repeat emissions.
     */
    private fun invalidate() {
        dataSource?.invalidate()
        val loading = state.loading

        if (loadStatus.value != loading) {
            loadStatus.value = loading
        }
    }

    /**
     * A failed first page replaces the whole list with the error marker. A failed later page keeps
     * the loaded rows and swaps the loading marker for the end marker, so the boundary callback
     * stops asking.
     */
    private fun setError(refresh: Boolean) {
        if (refresh) {
            state = state.copy(
                list = listOf("id_error"),
                loading = LoadStatus.FAILURE
            )

        } else {
            state = state.copy(
                list = state.list.withoutElement("id_more_loading") + "id_no_more",
                loading = LoadStatus.FAILURE
            )
        }

        invalidate()
    }

    fun setDataSource(dataSource: ItemPositionalDataSource?) {
        this.dataSource = dataSource
    }

    private fun handleResult(refresh: Boolean, result: ContactListBean) {
        // A null content is handled as an empty page.
        val items = result.content ?: emptyList()

        if (refresh) {
            if (items.isEmpty()) {
                state = state.copy(
                    page = 1,
                    list = listOf("id_empty"),
                    loading = LoadStatus.SUCCESS
                )

            } else {
                state = run {
                    // A first page shorter than 20 means there are no more pages: 12 items give 12
                    // ids plus the end marker, while 20 items give 20 ids plus the loading marker.
                    val loadNoMore = items.size < 20
                    state.copy(
                        page = 1,
                        list = items.map { it.memberId.toString() }.let { ids ->
                            if (loadNoMore) {
                                ids + "id_no_more"
                            } else {
                                ids + "id_more_loading"
                            }
                        },
                        data = state.data.putAllPairs(items.map { t -> t.memberId.toString() to t }),
                        loading = LoadStatus.SUCCESS
                    )
                }
            }

        } else {
            // For later pages only an empty result ends paging. Any non-empty page removes the
            // loading marker, appends its ids and adds the marker back at the end.
            state = if (items.isEmpty()) {
                state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"))

            } else {
                state.copy(
                    page = state.page + 1,
                    list = state.list.withoutElement("id_more_loading")
                        .plusAll(items.map { it.memberId.toString() })
                        .plusElement("id_more_loading"),
                    data = state.data.putAllPairs(items.map { t -> t.memberId.toString() to t })
                )
            }
        }

        invalidate()
    }

    /**
     * Only a refresh marks state as loading; load-more requests leave the status as it is.
     */
    private fun setLoading(refresh: Boolean) {
        if (refresh) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.value = state.loading
        }
    }

    private fun fetchContacts(refresh: Boolean) {
        // Returns early while isLoading reports the current status as loading.
        if (isLoading(state.loading)) return
        setLoading(refresh)

        // A refresh always asks for page 1; otherwise it asks for the page after state.page, so
        // page 3 once two pages are loaded.
        val page = if (refresh) 1 else state.page + 1
        val args = ApiParams.getInstance().requestMemberPage(-1, page, 20)

        apiService().getFriendList(args)
            .map(ApiResultDataMapper<ContactListBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<ContactListBean>() {

                override fun onNext(result: ContactListBean) {
                    handleResult(refresh, result)
                }

                // The base handler runs first, then the list gets its error or end marker.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    setError(refresh)
                }
            })
    }

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                val itemPositionalDataSource = object : ItemPositionalDataSource() {

                    override fun countItems(): Int = state.list.size

                    override fun loadItems(start: Int, count: Int): List<UWrapper> {
                        // Clamps the range to the list: with 45 keys, start 40 and count 20 yield
                        // keys 40 to 44. A wrapper found in HomeCache is used first; otherwise a
                        // contact row is built with the bean stored under that key, which is null
                        // for marker keys.
                        return state.list.safeSubList(max(0, start), min(state.list.size, start + count))
                            .map {
                                HomeCache[it] ?: UWrapper(
                                    type = ContactViewType.id,
                                    id = it,
                                    extra = state.data[it]
                                )
                            }
                    }
                }

                // Registers the new source so the next invalidate() targets it.
                setDataSource(itemPositionalDataSource)
                return itemPositionalDataSource
            }
        }
    }

    /**
     * Despite its name, initial is the refresh flag: true reloads page 1, and false loads the next
     * page.
     */
    fun requestContactFriends(initial: Boolean) {
        runOnStore {
            fetchContacts(initial)
        }
    }
}
