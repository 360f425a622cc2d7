/*
 * Shows a paged history of PK matches: a season header, one row per match, and a footer key that
 * controls paging. All list content lives in the immutable `state`; `state.list` holds string
 * keys, and the data source turns each key into a `UWrapper` when the paged list reads it. A load
 * runs through `postLoadHistory`, then `loadHistory` on the store, then the API call, then
 * `applyHistory` or `applyFailure`, and each path replaces `state` and calls `refresh`. `refresh`
 * invalidates the current data source, so the factory builds a new one that reads the new state.
 */
package com.velmenia.live.business.live.video.pk.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LivePKHistoryState
import app.live.LoadStatusUtils
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.observeOnStore
import app.live.subscribeOnIO
import app.live.plusAll
import app.live.plusElement
import app.live.plusElementAt
import app.live.putAllPairs
import app.live.safeSubList
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.live.pk.LivePKHistoryWrapper
import com.velmenia.live.data.been.live.pk.LivePKSeasonInfo

class LivePKHistoryViewModel : ViewModel() {
    /**
     * Written only through `setLoading`, which posts a value only when it differs from the current
     * one.
     */
    val loading = MutableLiveData<Boolean>()

    val loadStatus = MutableLiveData<LoadStatus>()

    /**
     * Each `PagedList` page covers 20 keys of `state.list`; this page size is separate from the 20
     * items asked of the server.
     */
    val pagedList = createDataSourceFactory().toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // The loading footer became visible: request the next page
                    if (itemAtEnd.id == "id_more_loading") {
                        postLoadHistory(false)
                    }
                }
            }
    )

    /**
     * Set to the newest source each time the factory creates one, so `refresh` invalidates the
     * source the list is reading now.
     */
    var dataSource: ItemPositionalDataSource? = null

    var state = LivePKHistoryState()
        private set

    // Incremented by each full reload; a page append started before it is ignored on arrival.
    private var reloadGeneration = 0

    /**
     * Invalidating the source makes the paged list re-read `state.list` from scratch; `loadStatus`
     * is set only when the status has changed.
     */
    fun refresh() {
        this.dataSource?.invalidate()
        if (loadStatus.value != state.loading) {
            loadStatus.value = state.loading
        }
    }

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                val dataSource = object : ItemPositionalDataSource() {
                    override fun countItems(): Int {
                        return state.list.size
                    }

                    override fun loadItems(position: Int, loadSize: Int): List<UWrapper> {
                        // Example: with 45 keys, position 40 and load size 20 give start 40 and
                        // end 45, so five items are returned.
                        val start = Math.max(0, position)
                        val end = Math.min(state.list.size, position + loadSize)
                        val keys = state.list.safeSubList(start, end)
                        // A cached wrapper takes priority. Otherwise "id_top" becomes the season
                        // header and every other key becomes a history row whose info is looked up
                        // in `state.data`.
                        return keys.map { key ->
                            HomeCache.get(key) ?: when (key) {
                                "id_top" -> UWrapper(ItemTypeIds.pkSeasonType, key, livePKSeasonInfo = state.season)
                                else -> UWrapper(ItemTypeIds.pkHistoryType, key, livePKHistoryInfo = state.data[key])
                            }
                        }
                    }
                }.also { this@LivePKHistoryViewModel.dataSource = it }
                return dataSource
            }
        }
    }

    /**
     * `flag` true reloads from page 1; false appends the next page.
     */
    fun postLoadHistory(flag: Boolean) {
        runOnStore {
            loadHistory(flag)
        }
    }

    /**
     * A failed first load replaces everything with a single error item. A failed later page
     * swaps the "id_more_loading" footer for "id_no_more", which ends paging.
     */
    private fun applyFailure(flag: Boolean) = if (flag) {
        state = state.copy(list = listOf("id_error"), loading = LoadStatus.FAILURE)
        refresh()
    } else {
        state = state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"), loading = LoadStatus.FAILURE)
        refresh()
    }

    private fun showLoading(flag: Boolean) {
        if (flag) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.value = state.loading
        }
    }


    fun setLoading(flag: Boolean) {
        if (loading.value != flag) {
            loading.postValue(flag)
        }
    }

    private fun loadHistory(flag: Boolean) {
        // Only a reload sets a loading status, so while a reload is in flight every further call
        // is dropped until a result or failure replaces the status.
        if (LoadStatusUtils.isLoading(state.loading)) {
            return
        }
        showLoading(flag)
        if (flag) {
            // An append already in flight keeps the old generation and is dropped when its result
            // arrives.
            reloadGeneration++
        }
        val generation = reloadGeneration

        // Example: a reload followed by two appends that both returned items leaves page at 3, so
        // the next append requests page 4.
        val page = if (flag) 1 else state.page + 1
        val size = 20

        val observable = ApiManager.getInstance().apiService.getPKHistory(page, size)
                .map(ApiResultDataMapper())
                .subscribeOnIO()
                .observeOnStore()
        observable.subscribe(object : SimpleSubscriber<LivePKHistoryWrapper>() {
            override fun onNext(t: LivePKHistoryWrapper) {
                // Only appends are checked, so a reload's result is always applied.
                if (!flag && generation != reloadGeneration) {
                    return
                }
                applyHistory(flag, t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (!flag && generation != reloadGeneration) {
                    return
                }
                applyFailure(flag)
            }
        })
    }

    private fun applyHistory(flag: Boolean, it: LivePKHistoryWrapper) {
        // Missing fields fall back to an empty list and a default season, so a reply without data
        // is handled as an empty page.
        val list = it.pkHistoryDetails ?: emptyList()
        val season = it.seasonInfo ?: LivePKSeasonInfo()

        if (flag) {
            if (list.isEmpty()) {
                state = state.copy(
                        page = 1,
                        season = season,
                        list = listOf("id_top", "id_empty"),
                        loading = LoadStatus.SUCCESS)
            } else {
                // Example: 12 items on the first page give the list ["id_top", 12 ids,
                // "id_no_more"]. Because that footer is not "id_more_loading", the boundary
                // callback makes no further request.
                val noMore = list.size < 20
                // `data` is merged rather than replaced, so entries from earlier loads stay in the
                // map.
                state = this@LivePKHistoryViewModel.state.let { state ->
                    state.copy(
                            page = 1,
                            season = season,
                            list = list
                                    .map { it.id.toString() }
                                    .plusElementAt(0, "id_top")
                                    .run {
                                        if (noMore) {
                                            plusElement("id_no_more")
                                        } else {
                                            plusElement("id_more_loading")
                                        }
                                    },
                            data = state.data.putAllPairs(list.map { it.id.toString() to it }),
                            loading = LoadStatus.SUCCESS)
                }
            }

        } else {
            if (list.isEmpty()) {
                // An empty page ends paging and leaves `page` unchanged.
                state = state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"))
            } else {
                // The footer is moved to the end of the list again, whatever the page size, and
                // `page` goes up by one.
                state = this@LivePKHistoryViewModel.state.let { state ->
                    state.copy(
                            page = state.page + 1,
                            list = state.list.withoutElement("id_more_loading").plusAll(list.map { it.id.toString() })
                                    .plusElement("id_more_loading"),
                            data = state.data.putAllPairs(list.map { it.id.toString() to it }))
                }
            }

        }

        // Runs after both the reload and the append branches, so the list always reflects the new
        // state.
        refresh()
    }


}
