/*
 * Pages the system message list from the server into a PagedList of UWrapper rows. requestMsgList
 * runs requestMessages through runOnStore; the response or failure replaces the immutable state
 * (page, id list, data map, loading) and then calls refresh. refresh invalidates the current data
 * source, so the factory builds a new one that reads the new state. The list always ends in a
 * status placeholder id, and reaching the MORE_LOADING row at the end asks for the next page.
 */
package com.velmenia.live.business.letter.unicohelper

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LoadStatusUtils
import app.live.SimpleSubscriber
import app.live.SystemMsgState
import app.live.UWrapper
import app.live.UniqueIdPool
import androidx.paging.toLiveData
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
import com.velmenia.live.data.been.letter.SystemMsgListBean
import kotlin.math.max
import kotlin.math.min

class SystemMsgViewModel : BaseViewModel() {
    companion object {
        /**
         * Used both as the paging page size and as the request size; a first page with fewer items
         * than this means there are no more pages.
         */
        private const val PAGE_SIZE = 20
        // Placeholder ids appended to the list to show status rows
        private const val EMPTY = "id_empty"
        /**
         * Only this end row starts a further request; the other placeholders end paging.
         */
        private const val MORE_LOADING = "id_more_loading"
        private const val NO_MORE = "id_no_more"
        private const val ERROR = "id_error"
    }

    val pagedList: LiveData<PagedList<UWrapper>>
    val loadStatus = LiveDataHolder<LoadStatus>()
    /**
     * Replaced as a whole through copy, never changed in place, so a data source always reads one
     * consistent snapshot.
     */
    var state = SystemMsgState()
        private set
    /**
     * The latest source the factory created; refresh invalidates it so the next one sees the new
     * state.
     */
    var dataSource: ItemPositionalDataSource? = null

    init {
        val dataSourceFactory = createDataSourceFactory()
        pagedList = dataSourceFactory.toLiveData(
                PAGE_SIZE, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                if (MORE_LOADING == itemAtEnd.id) {
                    requestMsgList(false)
                }
            }
        })
    }

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                return object : ItemPositionalDataSource() {
                    override fun countItems(): Int {
                        return state.list.size
                    }

                    override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
                        // Clamps the range to the list, e.g. 21 ids with start 20 and count 20
                        // give subList(20, 21).
                        return state.list.safeSubList(max(0, startPosition), min(state.list.size,
                                startPosition + loadCount)).map {
                            // A cached wrapper wins; otherwise the id is wrapped with its bean,
                            // which is null for placeholder ids because they never enter data.
                            HomeCache.get(it) ?: UWrapper(UniqueIdPool.firstId, it,
                                    extra = state.data[it])
                        }
                    }
                }.also {
                    dataSource = it
                }
            }
        }
    }

    fun requestMsgList(initial: Boolean) {
        runOnStore {
            requestMessages(initial)
        }
    }

    private fun refresh() {
        dataSource?.invalidate()
        // Posts only on a change, so repeated refreshes don't re-emit the same status.
        if (loadStatus.value != state.loading) {
            loadStatus.postValue(state.loading)
        }
    }

    private fun onRequestFailed(init: Boolean) {
        if (init) {
            state = state.copy(list = listOf(ERROR),
                    loading = LoadStatus.FAILURE)
        } else {
            // On a later page, MORE_LOADING is swapped for NO_MORE, so paging stops at the end.
            state = state.copy(list = state.list.withoutElement(MORE_LOADING).plusElement(NO_MORE),
                    loading = LoadStatus.FAILURE)
        }
        refresh()
    }

    private fun showLoading(init: Boolean) {
        // Only the first page shows LOADING; later pages show the MORE_LOADING row instead.
        if (init) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.postValue(state.loading)
        }
    }

    private fun requestMessages(init: Boolean) {
        if (LoadStatusUtils.isLoading(state.loading)) return
        showLoading(init)
        // Pages start at 1 and state.page advances only on success, e.g. page 2 loaded asks for
        // page 3.
        val page = if (init) 1 else state.page + 1
        ApiManager.getInstance().apiService.getSystemMessageList(page, PAGE_SIZE)
                .map(ApiResultDataMapper<SystemMsgListBean>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<SystemMsgListBean>() {
                    override fun onNext(t: SystemMsgListBean) {
                        handleResponse(init, t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        onRequestFailed(init = init)
                    }
                })
    }

    private fun handleResponse(init: Boolean, bean: SystemMsgListBean) {
        // A null content is handled as an empty page.
        val content = bean.content ?: emptyList()
        if (init) {
            if (content.isEmpty()) {
                state = state.copy(page = 1, list = listOf(EMPTY),
                        loading = LoadStatus.SUCCESS)
            } else {
                // E.g. 20 items end with MORE_LOADING, 13 end with NO_MORE.
                val noMore = content.size < PAGE_SIZE
                val realList = content.map { it.id.toString() }.let {
                    if (noMore) it.plusElement(NO_MORE) else it.plusElement(MORE_LOADING)
                }
                // Page resets to 1 and the id list is replaced, but the data map is merged, so
                // older beans stay.
                state = state.copy(page = 1, list = realList
                        , data = state.data.putAllPairs(content
                    .map { (it.id.toString() to it) }), loading = LoadStatus.SUCCESS)
            }
        } else {
            if (content.isEmpty()) {
                // An empty later page ends the list and leaves page unchanged.
                state = state.copy(list = state.list.withoutElement(MORE_LOADING).plusElement(NO_MORE))
            } else {
                // Appends the new ids and moves MORE_LOADING back to the end, so any non-empty
                // page lets paging ask again.
                state = state.copy(page = state.page + 1, list = state.list.withoutElement(MORE_LOADING).plusAll(content.map { it.id.toString() }).plusElement(MORE_LOADING)
                        , data = state.data.putAllPairs(content.map { it.id.toString() to it }))
            }
        }
        refresh()
    }
}
