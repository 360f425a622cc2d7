/*
 * Holds the blocked list as an ordered list of id strings in uiState, plus a map from id to member
 * bean. Each positional data source reads slices of that list, and every state change invalidates
 * it so Paging rebuilds from the latest uiState. Marker ids ("id_more_loading", "id_no_more",
 * "id_empty", "id_error") are added as extra rows. When the paged list reaches a "id_more_loading"
 * end item, the next page is fetched. Network results return on the store thread, rewrite uiState
 * and are dispatched.
 */
package com.velmenia.live.business.setting.blocked

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BlackedListsState
import app.live.HomeCache
import app.live.BlackedListViewType
import app.live.ItemPositionalDataSource
import app.live.SimpleSubscriber
import app.live.ToastUtil
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.withoutElement
import app.live.subscribeOnIO
import app.live.observeOnStore
import com.velmenia.live.R
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.BlackListBean

/**
 * Serves as the request page size, the PagedList page size and the threshold for detecting the
 * last page.
 */
private const val pageSize = 20 // 每页20个数据

class BlackedListViewModel : ViewModel() {
    /**
     * Set by the factory on every create, so dispatchState always invalidates the source currently
     * in use.
     */
    var dataSource: ItemPositionalDataSource? = null
    val loadStatus = MutableLiveData<LoadStatus>() // 加载状态 (loadMore | init or refresh)
    // UI State
    var uiState = BlackedListsState()
    /**
     * Guards against duplicate next-page requests; the isLoading check only covers refreshes,
     * since only clear requests set LOADING.
     */
    private var loadingMore = false
    /**
     * Only the "id_more_loading" marker at the end triggers a fetch, so a list ending in
     * "id_no_more" or "id_empty" stops paging.
     */
    val pagedList: LiveData<PagedList<UWrapper>> = createDataSourceFactory().toLiveData(pageSize, null, object : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            if ("id_more_loading" == itemAtEnd.id) requestBlackedList(false)
        }
    })

    /**
     * Invalidation makes Paging call create() again, producing a source that reads the new
     * uiState. loadStatus is only written when it changes, to avoid redundant observer calls.
     */
    private fun dispatchState() {
        dataSource?.invalidate()
        if (loadStatus.value != uiState.loading) loadStatus.value = uiState.loading
    }

    /**
     * A failed refresh replaces everything with an error row. A failed load-more turns
     * ["5","7","id_more_loading"] into ["5","7","id_no_more"], so paging stops.
     */
    private fun handleFailure(clear: Boolean) {
        if (clear) {
            uiState = uiState.copy(loading = LoadStatus.FAILURE, list = listOf("id_error"))
        } else {
            uiState = uiState.copy(loading = LoadStatus.FAILURE, list = uiState.list.withoutElement("id_more_loading").plusElement("id_no_more"))
        }
        dispatchState()
    }

    private fun createDataSourceFactory() = object : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            return object : ItemPositionalDataSource() {
                /**
                 * The count includes marker rows.
                 */
                override fun countItems(): Int = uiState.list.size

                override fun loadItems(startPosition: Int, loadSize: Int): List<UWrapper> {
                    // Bounds are clamped; with 21 entries, start 20 and size 20, this yields
                    // subList(20,21), which is just the trailing marker.
                    val ids = uiState.list.safeSubList(Math.max(0, startPosition), Math.min(uiState.list.size, startPosition + loadSize))
                    return ids.map {
                        // A cached wrapper wins. Otherwise the id is wrapped with its bean from
                        // data, and marker ids are never put into data here.
                        HomeCache.get(it) ?: UWrapper(BlackedListViewType.id, it, extra = uiState.data[it])
                    }
                }
            }.apply { dataSource = this }
        }
    }

    fun requestBlackedList(clear: Boolean) {
        runOnStore { fetchBlackedList(clear) }
    }

    private fun fetchBlackedList(clear: Boolean) {
        // 防止重复请求
        if (isLoading(uiState.loading)) return
        showLoading(clear)
        if (!clear && loadingMore) return
        if (!clear) loadingMore = true
        // For example, with uiState.page 2, a load-more asks for page 3.
        val page = if (clear) 1 else uiState.page + 1
        /** 获取被屏蔽列表 */
        apiService()
                .getBlackList(ApiParams.getInstance().requestPageInts(page, pageSize))
                .map(ApiResultDataMapper<BlackListBean>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<BlackListBean>() {
                    override fun onNext(blacked: BlackListBean) {
                        if (!clear) loadingMore = false
                        handleSuccess(clear, blacked)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (!clear) loadingMore = false
                        handleFailure(clear)
                    }
                })
    }

    // 是否展示loading状态
    private fun showLoading(clear: Boolean) {
        // Only refreshes show the spinner; load-more relies on the marker row instead.
        if (clear) {
            uiState = uiState.copy(loading = LoadStatus.LOADING)
            loadStatus.value = uiState.loading
        }
    }

    private fun handleSuccess(clear: Boolean, blacked: BlackListBean) {
        // Null content is treated like an empty page.
        val content = blacked.content ?: emptyList<BlackListBean.ContentBean>()
        if (clear) {
            if (content.isEmpty()) {
                uiState = uiState.copy(page = 1, list = listOf("id_empty"))
                uiState = uiState.copy(loading = LoadStatus.SUCCESS)
            } else {
                // With 12 items, the list becomes 12 ids plus "id_no_more". With exactly 20,
                // "id_more_loading" is added, and the next request returns empty and reaches the
                // branch below.
                val isLast = content.size < pageSize
                uiState = uiState.run {
                    copy(page = 1, list = content.map { it.memberId.toString() }.run {
                        if (isLast) plusElement("id_no_more") else plusElement("id_more_loading") // 首刷也需要处理空 | 不满一页的情况
                    }, data = data.putAllPairs(content.map { it.memberId.toString() to it }))
                }
                // loading is set to SUCCESS only after the list is built; load-more results leave
                // it untouched.
                uiState = uiState.copy(loading = LoadStatus.SUCCESS)
            }
        } else {
            if (content.isEmpty()) {
                uiState = uiState.copy(list = uiState.list.withoutElement("id_more_loading").plusElement("id_no_more"))
            } else {
                // The more marker is removed, the new ids are appended, and the marker is re-added
                // even after a short page. For example, 20 ids plus marker and 5 new ids give 25
                // ids plus marker, and page moves from 1 to 2.
                uiState = uiState.run {
                    copy(page = page + 1
                            , list = list.withoutElement("id_more_loading") // more 增更新的item只考虑正常数据,(通常不会出现错误数据的场景.)
                            .plusAll(content.map { it.memberId.toString() }).plusElement("id_more_loading")
                            , data = data.putAllPairs(content.map { it.memberId.toString() to it }))
                }
            }
        }
        dispatchState()
    }

    /**
     * Only the list entry is dropped; the bean stays in data.
     */
    private fun removeMemberId(memberId: String) {
        uiState = uiState.copy(list = uiState.list.withoutElement(memberId))
        dispatchState()
    }

    /** 取消拉黑用户 */
    fun unblockMember(memberId: String) {
        // The row is removed only in onNext, so it stays visible unless the server call succeeds.
        apiService()
                .cancelBlackUser(ApiParams.getInstance().requestBlack(AppConfig.getInstance().userBean.roomNo.toString(), memberId, "1"))
                .compose(ApiResultTransformer<ApiResult<*>>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onNext(it: ApiResult<*>) {
                        ToastUtil.show(getResString(R.string.unblocked))
                        analyticsReport("UnblockSuc")
                        removeMemberId(memberId)
                    }
                })
    }

}
