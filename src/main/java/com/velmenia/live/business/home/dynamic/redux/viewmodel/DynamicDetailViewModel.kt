/*
 * Backs a detail screen whose paged list shows a header for the dynamic followed by its comments.
 * fetchDetail and fetchComments run independently through runOnStore, so either response can
 * arrive first. Both write into DynamicDetailState: list holds the ids (ID_DYNAMIC_DETAIL, comment
 * ids, sentinels) and data maps comment ids to comments. updateStatus then invalidates the current
 * ListPageDataSource, so the list is rebuilt from state.list, and mirrors state.loading into
 * loadStatus.
 */
package com.velmenia.live.business.home.dynamic.redux.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.BaseViewModel
import app.live.CurrentDynamic
import app.live.DynamicDetailState
import app.live.DynamicDiffCallback
import app.live.DynammicUWrapper
import app.live.EventMessage
import app.live.ListPageDataSource
import app.live.LiveDataHolder
import app.live.SimpleSubscriber
import app.live.plusElement as endWith
import app.live.insertOrMoveAt
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.business.home.dynamic.redux.ItemType
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.DynamicComment
import com.velmenia.live.data.been.dynamic.DynamicDetail
import com.velmenia.live.data.been.dynamic.PageResult

class DynamicDetailViewModel(val dynamicId: Int) : BaseViewModel() {

    val loadStatus = LiveDataHolder<LoadStatus>()
    /**
     * Comment cursor: the id of the last comment received, reset to 0 when page 1 is requested.
     */
    var lastCommentId: Int = 0
    private var dataSource: ListPageDataSource? = null
    var state = DynamicDetailState()

    /**
     * Page size 20 matches the comment request size and the under-20 threshold in applyComments.
     */
    val pagedList: LiveData<PagedList<DynammicUWrapper>> = dataSourceFactory().toLiveData(20, boundaryCallback = object : PagedList.BoundaryCallback<DynammicUWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: DynammicUWrapper) {
            if ("id_more_loading" == itemAtEnd.id) {
                requestCommentList(false)
            }
        }
    })

    /**
     * isPraise == 0 means the flag is off, so the toggle sets it to 1 and adds one: 5 praises with
     * isPraise 0 become 6 with isPraise 1. The reverse subtracts one. With no detail loaded,
     * detail stays null.
     */
    fun updatePraise() {
        runOnStore {
            val isPraise = state.detail?.isPraise == 0
            val praiseNum = state.detail?.dynamicPraiseNum ?: 0
            state = state.copy(
                    detail =  state.detail?.copy(dynamicPraiseNum = if (isPraise) praiseNum + 1 else praiseNum - 1, isPraise = if (isPraise) 1 else 0)
            )
            updateStatus(true)
        }
    }

    private fun showEmpty() {
        state = state.copy(list = listOf("id_empty"), loading = LoadStatus.SUCCESS)
        updateStatus(true)
    }

    fun requestDynamicDetail() {
        runOnStore {
            fetchDetail()
        }
    }

    private fun setLoadingState() {
        state = state.copy(loading = LoadStatus.LOADING)
        loadStatus.setValue(state.loading)
    }

    private fun fetchDetail() {
        // A pending detail request makes this a no-op; fetchComments does not check this flag.
        if (state.loading.isLoading) {
            return
        }

        setLoadingState()

        val params = ApiParams.getInstance().requestDynamicInfo(dynamicId).build()
        val observable = ApiManager.getInstance().apiService
                .getDynamicDetail(params)
                .subscribeOnIO()
                .observeOnStore()
        observable.subscribe(object : SimpleSubscriber<ApiResult<DynamicDetail>>() {
            override fun onNext(t: ApiResult<DynamicDetail>) {
                super.onNext(t)
                // Errcode 8001 records this dynamicId in CurrentDynamic, posts the message as a
                // sticky event and returns without calling handleDetail. Any other response clears
                // CurrentDynamic to 0.
                if (t.errcode == 8001) {
                    CurrentDynamic.setId(dynamicId)
                    postStickyEvent(EventMessage(t.msg))
                    return
                }
                CurrentDynamic.setId(0)
                handleDetail(t.data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                showEmpty()
            }
        })
    }

    fun requestCommentList(isRefresh: Boolean) {
        runOnStore {
            fetchComments(isRefresh)
        }
    }

    /**
     * A failed refresh appends id_error after the existing entries when a detail is loaded;
     * otherwise id_error becomes the only entry. A failed load-more swaps id_more_loading for
     * id_no_more.
     */
    private fun handleCommentError(isRefresh: Boolean) {
        val hasDetail = state.detail != null
        if (isRefresh) {
            state = state.copy(list = if (hasDetail) state.list.plusElement("id_error") else listOf("id_error"))
        } else {
            state = state.copy(list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"))
        }
        updateStatus(false)
    }

    /**
     * Skips the update only when it is not forced and comments are stored but no detail exists
     * yet. If comments arrive first, nothing is shown; when the detail arrives, handleDetail puts
     * the header at index 0 and forces the update, so both appear together.
     */
    private fun updateStatus(updateLoadStatus: Boolean) {
        if (updateLoadStatus || !(state.detail == null && state.data.isNotEmpty())) {
            dataSource?.invalidate()
            if (loadStatus.value != state.loading) {
                loadStatus.setValue(state.loading)
            }
        }
    }

    private fun handleDetail(detail: DynamicDetail?) {
        // A null detail replaces the whole list, comment ids included, with id_empty.
        if (detail == null) {
            state = state.copy(list = listOf("id_empty"), loading = LoadStatus.SUCCESS)
        } else {
            state = state.copy(list = state.list.insertOrMoveAt(0, "ID_DYNAMIC_DETAIL"), detail = detail, loading = LoadStatus.SUCCESS)
        }
        updateStatus(true)
    }

    private fun dataSourceFactory(): DataSource.Factory<Int, DynammicUWrapper> {
        return object : DataSource.Factory<Int, DynammicUWrapper>() {
            override fun create(): DataSource<Int, DynammicUWrapper> {
                return object : ListPageDataSource() {
                    override fun count(): Int {
                        return state.list.size
                    }

                    /**
                     * ID_DYNAMIC_DETAIL maps to a header wrapper that carries state.detail. Any
                     * other id is looked up in state.data, so a sentinel id gets a null comment
                     * unless DynamicDiffCallback already holds a wrapper for it.
                     */
                    override fun loadItems(position: Int, count: Int): List<DynammicUWrapper> {
                        val list = state.list
                        val startPosition = Math.max(0, position)
                        val endPosition = Math.min(list.size, position + count)
                        return list.safeSubList(startPosition, endPosition)
                                .map { itemId ->
                                    DynamicDiffCallback.findWrapper(itemId)
                                            ?: when (itemId) {
                                                "ID_DYNAMIC_DETAIL" -> DynammicUWrapper(type = ItemType.DynamicDetailType,id = itemId, dynamicDetail = state.detail)
                                                else -> DynammicUWrapper(type = ItemType.DynamicCommentType,id = itemId, dynamicComment = state.data[itemId])
                                            }
                                }
                    }
                }.also {
                    dataSource = it
                }
            }
        }
    }

    private fun fetchComments(isRefresh: Boolean) {
        // After one page, state.page is 1, so a load-more requests page 2 with lastCommentId as
        // the cursor.
        val page = if (isRefresh) 1 else state.page + 1
        if (page == 1) {
            lastCommentId = 0
        }

        val param = ApiParams.getInstance()
                .buildCommentParams(dynamicId, lastCommentId, page, 20)
                .build()
        ApiManager.getInstance().apiService
                .getDynamicCommentList(param)
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<ApiResult<PageResult<DynamicComment>>>() {
                    override fun onNext(t: ApiResult<PageResult<DynamicComment>>) {
                        // The cursor moves to the last comment only after applyComments has used
                        // the response; an empty page leaves it unchanged.
                        applyComments(isRefresh, t.data)
                        val content = t.data?.content
                        if (!content.isNullOrEmpty()) {
                            lastCommentId = content.last().id
                        }
                    }
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        handleCommentError(isRefresh)
                    }
                })
    }

    /**
     * hasDetail is read from the list, not from state.detail. A refresh rebuilds the list: the
     * header if present, the new ids, then id_no_more_comment when fewer than 20 arrived or
     * id_more_loading otherwise. An empty refresh clears data, while a non-empty one merges into
     * it. A load-more drops the trailing id_more_loading before appending.
     */
    private fun applyComments(isRefresh: Boolean, result: PageResult<DynamicComment>?) {
        val content = result?.content ?: emptyList()
        val hasDetail = state.list.contains("ID_DYNAMIC_DETAIL")
        if (isRefresh) {
            state = if (content.isEmpty()) {
                // endWith is plusElement imported under another name.
                state.copy(page = 1, list = emptyList<String>().plusElement(if (hasDetail) "ID_DYNAMIC_DETAIL" else null).endWith(if (hasDetail) "id_no_more_comment" else null), data = emptyMap())
            } else {
                state.copy(
                        page = 1,
                        list = emptyList<String>()
                                .plusElement(if (hasDetail) "ID_DYNAMIC_DETAIL" else null)
                                .plusAll(content.map { content -> content.id.toString() })
                                .endWith(if (content.size < 20) "id_no_more_comment" else "id_more_loading"),
                        data = state.data.putAllPairs(content.map { item -> Pair(item.id.toString(), item) })
                )
            }
        } else {
            state = if (content.isEmpty()) {
                state.copy(list = state.list.withoutElement("id_more_loading").endWith("id_no_more_comment"))
            } else {
                state.copy(
                        page = state.page + 1,
                        list = state.list.withoutElement("id_more_loading")
                                .plusAll(content.map { content -> content.id.toString() })
                                .endWith(if (content.size < 20) "id_no_more_comment" else "id_more_loading"),
                        data = state.data.putAllPairs(content.map { item -> Pair(item.id.toString(), item) })
                )
            }
        }
        updateStatus(false)
    }
}
