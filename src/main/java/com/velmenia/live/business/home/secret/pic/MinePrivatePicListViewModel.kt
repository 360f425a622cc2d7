/*
 * Keeps per-member state for a member's private picture list and exposes it to the Paging library
 * as a positional list of string ids. A request goes through runOnStore into
 * internalRequestPrivatePicList, and applyPageResult or markLoadFailed merges the API result into
 * pageStates. syncLoadStatus then invalidates that member's current data source so the paged list
 * re-reads pageStates, and it republishes the load status. Sentinel ids "id_more_loading",
 * "id_no_more", "id_empty" and "id_error" sit in the same list as picture ids, and the boundary
 * callback asks for the next page when the last item is "id_more_loading". A separate three-item
 * request fills images or posts unlock and empty events.
 */
package com.velmenia.live.business.home.secret.pic

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LogUtils
import app.live.MinePrivatePicListsState
import app.live.UnlockEvent
import app.live.PrivatePicViewType
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.PrivatePicEmptyEvent
import androidx.paging.toLiveData
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.putEntry
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.secret.ImagesBean
import kotlin.math.max
import kotlin.math.min

class MinePrivatePicListViewModel :
    BaseViewModel() {

    /**
     * Per-member load status for observers, written by markLoading on an initial request and by
     * syncLoadStatus when it differs from pageStates.
     */
    val loadStatus = LiveDataHolder<Map<Int, LoadStatus>>()
    /**
     * Keyed by member id and replaced through putEntry on every change. list is the ordered ids
     * the data source shows, page is the last page fetched, and data maps id strings to their
     * ImagesBean.
     */
    var pageStates: Map<Int, MinePrivatePicListsState> = emptyMap()
        private set
    /**
     * Holds the latest source created for each member, so syncLoadStatus invalidates the one
     * currently backing the paged list.
     */
    var dataSources: Map<Int, ItemPositionalDataSource> = emptyMap()
    /**
     * Result of requestPicThree, set from its onNext.
     */
    val images = LiveDataHolder<List<ImagesBean>>()

    /**
     * Entry point for the three-picture preview, run through runOnStore like
     * dispatchRequestPicList.
     */
    fun dispatchRequestPicThree(initial: Boolean, memberId: Int) {
        runOnStore {
            requestPicThree(initial, memberId)
        }
    }

    /**
     * An initial failure replaces the whole list with the single "id_error" item. A load-more
     * failure swaps the trailing "id_more_loading" for "id_no_more", so the boundary callback
     * stops asking for more.
     */
    fun markLoadFailed(initial: Boolean, memberId: Int) {
        val value = pageStates[memberId] ?: MinePrivatePicListsState()
        if (initial) {// 初始化失败
            pageStates = pageStates.putEntry(
                memberId,
                value.copy(list = listOf("id_error"), loading = LoadStatus.FAILURE)
            )
        } else {// 加载更多失败
            pageStates = pageStates.putEntry(
                memberId, value.copy(
                    list = (value.list withoutElement "id_more_loading") plusElement "id_no_more",
                    loading = LoadStatus.FAILURE
                )
            )
        }
        LogUtils.log(this) { "PicListViewModel result error ${pageStates[memberId]?.list}" }
        syncLoadStatus(memberId)
    }

    fun internalRequestPrivatePicList(initial: Boolean, memberId: Int) {
        // Returns at once while the member's stored status is LOADING.
        if (pageStates[memberId]?.loading.isLoading()) return
        markLoading(initial, memberId)
        // Initial requests ask for page 1. Otherwise the stored page plus one is used, so stored
        // page 3 requests page 4, and no stored state requests page 1.
        val page = if (initial) 1 else (pageStates[memberId]?.page ?: 0) + 1
        LogUtils.log(this) { "PicListViewModel request [initial:$initial] nextPage $page memberId $memberId" }
        // Requests 20 items per page, the same size used by the paged list and by the short-page
        // check in applyPageResult.
        val api =
            ApiManager.getInstance().apiService
                .getMemberPrivateImage(
                    page, 20, memberId
                )
                .map(ApiResultDataMapper())
        // Subscribed on IO and observed through observeOnStore. Success merges the page and
        // failure marks it failed, and both paths end in syncLoadStatus.
        api.subscribeOnIO().observeOnStore().subscribe(
            object : SimpleSubscriber<List<ImagesBean>>() {
                override fun onNext(t: List<ImagesBean>) {
                    LogUtils.log(this) { "PicListViewModel request success page $page result size ${t.size} $t" }
                    LogUtils.log(this) { "PicListViewModel request success[memberId $memberId] page $page result size ${t.size} ${t.joinToString { "-${it.id}-" }}" }
                    applyPageResult(initial, memberId, t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.log(this) { "PicListViewModel request error page $page" }
                    LogUtils.log(this) { "PicListViewModel request error[memberId $memberId] page $page" }
                    markLoadFailed(initial, memberId)
                }
            }
        )
    }

    /**
     * Used by the boundary callback for load-more and by callers for initial requests.
     */
    fun dispatchRequestPicList(initial: Boolean, memberId: Int) {
        runOnStore { internalRequestPrivatePicList(initial, memberId) }
    }

    /**
     * Marks only an initial request as LOADING, in both pageStates and loadStatus. A load-more
     * leaves the stored status unchanged.
     */
    fun markLoading(initial: Boolean, memberId: Int) {
        if (initial) {
            val value = pageStates[memberId] ?: MinePrivatePicListsState()
            pageStates =
                pageStates.putEntry(memberId, value.copy(loading = LoadStatus.LOADING))
            loadStatus.value =
                loadStatus.value.orEmpty().putEntry(memberId, LoadStatus.LOADING)
        }
    }

    /**
     * Each call builds a new paged LiveData with page size 20 over this member's factory.
     */
    fun getPagedPics(memberId: Int): LiveData<PagedList<UWrapper>> {
        return createDataSourceFactory(memberId).toLiveData(
            20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                // Fires when the paged list reaches its last item. Only the "id_more_loading"
                // sentinel requests the next page, so "id_no_more", "id_empty" and "id_error" end
                // paging.
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    if ("id_more_loading" == itemAtEnd.id)
                        dispatchRequestPicList(false, memberId)
                }
            }
        )
    }

    fun applyPageResult(initial: Boolean, memberId: Int, list: List<ImagesBean>) {
        val value = pageStates[memberId] ?: MinePrivatePicListsState()
        if (initial) {
            if (list.isEmpty()) {// 初始化为空
                pageStates = pageStates.putEntry(
                    memberId,
                    value.copy(
                        page = 1, list = listOf("id_empty"), loading = LoadStatus.SUCCESS
                    )
                )
                LogUtils.log(this) { "PicListViewModel result initial empty ${pageStates[memberId]?.list}" }
            } else {// 初始化不为空
                // A short page means the end: 12 results become 12 ids plus "id_no_more", while 20
                // results end with "id_more_loading".
                val over = list.size < 20
                pageStates = pageStates.putEntry(
                    memberId, value.copy(page = 1, list = list.map { it.id.toString() }
                        .run {
                            if (over) this plusElement "id_no_more" else {
                                this plusElement "id_more_loading"
                            }
                        }, data = value.data.putAllPairs(list.map { it.id.toString() to it }),
                        loading = LoadStatus.SUCCESS
                    )
                )
                LogUtils.log(this) { "PicListViewModel result initial [over:$over] ${pageStates[memberId]?.list}" }
            }
        } else {
            // An empty load-more ends the list by replacing the trailing marker with "id_no_more".
            if (list.isEmpty()) {// 加载更多为空
                pageStates = pageStates.putEntry(
                    memberId,
                    value.copy(
                        page = 1,
                        list = (value.list withoutElement "id_more_loading") plusElement "id_no_more",
                        loading = LoadStatus.SUCCESS
                    )
                )
                LogUtils.log(this) { "PicListViewModel result more empty ${pageStates[memberId]?.list}" }
            } else {// 加载更多不为空
                // The marker is removed, the new ids are appended and the marker is put back at
                // the end, so it stays last until an empty or failed page arrives. The stored
                // loading status is kept.
                pageStates =
                    pageStates.putEntry(
                        memberId, value.copy(
                            page = value.page + 1,
                            list = ((value.list withoutElement "id_more_loading") plusAll list.map { it.id.toString() }) plusElement "id_more_loading",
                            data = value.data.putAllPairs(list.map { it.id.toString() to it })
                        )
                    )
                LogUtils.log(this) { "PicListViewModel result more list[${list.size}] ${pageStates[memberId]?.list}" }
            }
        }
        syncLoadStatus(memberId)
    }

    /**
     * Invalidating makes Paging call the factory's create again and reload from pageStates.
     * loadStatus is written only when it differs from the stored status, and not at all when the
     * member has no stored status.
     */
    fun syncLoadStatus(memberId: Int) {
        dataSources[memberId]?.invalidate()
        if (loadStatus.value?.get(memberId) != pageStates[memberId]?.loading) {
            pageStates[memberId]?.loading?.let {
                loadStatus.value = loadStatus.value.orEmpty().putEntry(memberId, it)
            }
        }
    }

    fun createDataSourceFactory(memberId: Int): DataSource.Factory<Int, UWrapper> {
        return PicDataSourceFactory(memberId)
    }

    /**
     * create runs on first use and again after each invalidate. It registers the new source so
     * that later invalidations reach it.
     */
    inner class PicDataSourceFactory(private val memberId: Int) : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val source = PicPositionalDataSource()
            dataSources = dataSources.putEntry(memberId, source)
            return source
        }

        inner class PicPositionalDataSource : ItemPositionalDataSource() {

            /**
             * Sentinel ids are counted too, because they are rows in the same list.
             */
            override fun countItems(): Int {
                return pageStates[memberId]?.list?.size ?: 0
            }

            override fun loadItems(position: Int, loadSize: Int): List<UWrapper> {
                val value = pageStates[memberId]
                val list = value?.list.orEmpty()
                // The range is clamped to the list, so position 15 with loadSize 20 on a 21-item
                // list yields items 15 to 20.
                return list.safeSubList(max(0, position), min(list.size, position + loadSize)).map {
                    // HomeCache is checked first. Sentinel ids have no entry in data, so their
                    // wrapper carries a null extra.
                    HomeCache[it] ?: UWrapper(
                        type = PrivatePicViewType.id,
                        id = it,
                        extra = value?.data?.get(it)
                    )
                }
            }
        }
    }

    /**
     * Fetches page 1 with size 3 as a preview, without touching pageStates or loadStatus.
     */
    fun requestPicThree(initial: Boolean, memberId: Int){
        val api =
            ApiManager.getInstance().apiService
                .getMemberPrivateImage(
                    1, 3, memberId
                )
                .map(ApiResultDataMapper())
        api.subscribeOnIO().observeOnStore().subscribe(
            object : SimpleSubscriber<List<ImagesBean>>() {
                override fun onNext(t: List<ImagesBean>) {
                    images.value = t
                }

                override fun onError(e: Throwable) {
                    // A ServerException with code 4005 posts the album's UnlockEvent. Other server codes
                    // post nothing, and any other error posts PrivatePicEmptyEvent.
                    if (e is ServerException) {
                        if (e.code == 4005){
                            postEvent(UnlockEvent(0))
                        }
                    }else{
                        postEvent(PrivatePicEmptyEvent())
                    }
                }
            }
        )
    }

}
