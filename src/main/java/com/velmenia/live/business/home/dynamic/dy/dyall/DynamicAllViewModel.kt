/*
 * Runs a paged feed of member dynamics. loadPage fetches a page from the API, then onPageLoaded or
 * onLoadFailed replaces the DynamicAllState, whose list holds dynamic ids in order plus
 * placeholder ids, and refresh invalidates the current data source so the PagedList reads
 * state.list again. The factory's data source turns each id into a cached UWrapper or a new one
 * carrying the bean from state.data. When the trailing "id_more_loading" placeholder reaches the
 * end of the loaded items, the boundary callback requests the next page through runOnStore.
 */
package com.velmenia.live.business.home.dynamic.dy.dyall

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import app.live.DynamicAllState
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.UWrapper
import app.live.LiveDataHolder
import app.live.AppLogger
import app.live.SimpleSubscriber
import app.live.ItemTypeIds
import app.live.LoadStatusUtils.isLoading
import app.live.putAllPairs
import app.live.plusAll
import app.live.plusElement
import app.live.replaceAllValues
import app.live.withoutElement
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.observeOnStore
import app.live.observeOnMain

class DynamicAllViewModel : BaseViewModel() {

    /**
     * Holds the most recently created source; refresh invalidates it, and the factory then builds
     * a new one that reads the current state.
     */
    var dataSource: ItemPositionalDataSource? = null

    /**
     * Replaced as a whole through copy; list gives the display order as ids, and data maps each id
     * string to its bean.
     */
    var state = DynamicAllState()

    val loadStatus: LiveDataHolder<LoadStatus> = LiveDataHolder()

    private var page = 1

    /**
     * The page size of 20 matches the count sent in loadPage, and onPageLoaded treats fewer than
     * 20 results as the last page.
     */
    val pagedList: LiveData<PagedList<UWrapper>> = createDataSourceFactory().toLiveData(20, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            // The trailing loading placeholder became visible, so fetch the next page
            if (itemAtEnd.id == "id_more_loading") {
                requestDynamicSquare(false)
            }
        }
    })

    /**
     * Invalidation makes the factory call create again, so countItems and loadItems see the new
     * state; loadStatus is only posted when it differs.
     */
    fun refresh() {
        dataSource?.invalidate()
        if (loadStatus.getValue() != state.loading) {
            loadStatus.setValue(state.loading)
        }
    }

    /**
     * A failed refresh replaces the whole list with the single "id_error" placeholder, while a
     * failed later page keeps the loaded ids and swaps the loading footer for "id_no_more".
     */
    fun onLoadFailed(refresh: Boolean) {
        state = if (refresh) {
            state.copy(loading = LoadStatus.FAILURE, list = listOf("id_error"))
        } else {
            state.copy(loading = LoadStatus.FAILURE, list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"))
        }
        refresh()
    }

    fun requestDynamicSquare(refresh: Boolean) = runOnStore {
        loadPage(refresh)
    }

    /**
     * Only a refresh sets LOADING, so the isLoading check in loadPage can only block requests
     * while a refresh is running.
     */
    fun showLoading(refresh: Boolean) {
        if (refresh) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.setValue(state.loading)
        }
    }

    fun createDataSourceFactory() = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val ds = object : ItemPositionalDataSource() {
                override fun countItems(): Int {
                    return state.list.size
                }

                override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
                    // Clamped to the list bounds, e.g. with 25 ids, startPosition 20 and loadCount
                    // 20 give from 20 and to 25, so five items are returned.
                    val from = Math.max(0, startPosition)
                    val to = Math.min(state.list.size, startPosition + loadCount)
                    val subList = state.list.safeSubList(from, to)
                    // Placeholder ids have no cached item and become plain items
                    return subList.map {
                        HomeCache[it] ?: UWrapper(type = ItemTypeIds.dynamicSquareType, id = it, extra = state.data[it])
                    }
                }
            }
            dataSource = ds
            return ds
        }
    }

    fun loadPage(refresh: Boolean) {
        if (state.loading.isLoading()) return
        // A refresh starts from cursor 0, and later pages pass the dynamicId of the last bean
        // received.
        val pageDynamicIdUid = if (refresh) 0 else state.pageDynamicIdUid
        showLoading(refresh)
        apiService().getMemberDynamicListV3(page, pageDynamicIdUid, 20)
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

    fun onPageLoaded(refresh: Boolean, list: List<DynamicSquareBean>) {
        if (refresh) {
            if (list.isEmpty()) {
                state = state.copy(pageDynamicIdUid = 0, loading = LoadStatus.SUCCESS, list = listOf("id_empty"))
            } else {
                // E.g. 12 beans end the list with "id_no_more", while 20 beans end it with
                // "id_more_loading", which triggers the next request once it reaches the end.
                val noMore = list.size < 20
                state = state.copy(pageDynamicIdUid = list.lastOrNull()?.dynamicId ?: 0,
                        loading = LoadStatus.SUCCESS,
                        list = list.map { it.dynamicId.toString() }.let { if (noMore) it.plusElement("id_no_more") else it.plusElement("id_more_loading") },
                        data = state.data.putAllPairs(list.map { Pair(it.dynamicId.toString(), it) })
                )
            }
        } else {
            if (list.isEmpty()) {
                state = state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"))
            } else {
                // The footer is removed, the new ids are appended and the footer is added back;
                // data merges by id string, so a repeated id overwrites its bean.
                state = state.copy(pageDynamicIdUid = list.lastOrNull()?.dynamicId ?: 0,
                        list = state.list.withoutElement("id_more_loading").plusAll(list.map { it.dynamicId.toString() }).plusElement("id_more_loading"),
                        data = state.data.putAllPairs(list.map { Pair(it.dynamicId.toString(), it) })
                )
            }
        }
        refresh()
    }

    fun followUser(item: DynamicSquareBean) {
        apiService()
                .follow(ApiParams.getInstance().requestOwnerRoom(item.memberId.toString(), 0, "0"))
                .compose(ApiResultTransformer<ApiResult<*>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onNext(t: ApiResult<*>) {
                        // Only errcode 0 marks the member as followed, and other codes leave state
                        // unchanged.
                        if (t.errcode == 0) {
                            AppLogger.log("关注成功")
                            updateFollowStatus(item.dynamicId.toString(), true)
                        }
                    }
                })
    }

    /**
     * The bean is looked up only to learn its memberId; if the id is not in state.data, nothing
     * changes and no refresh happens.
     */
    fun updateFollowStatus(dynamicId: String, isFollow: Boolean) = runOnStore {
        // Update every dynamic posted by the same member
        state.data[dynamicId]?.also { dy ->
            state = state.copy(data = state.data.replaceAllValues {
                // Every bean from the same member gets isFollowMember set to 1 or 0, and the
                // lambda returns null for beans from other members.
                if (it.memberId == dy.memberId) {
                    it.copy(isFollowMember = if (isFollow) 1 else 0)
                } else {
                    null
                }
            })
            refresh()
        }
    }
}
