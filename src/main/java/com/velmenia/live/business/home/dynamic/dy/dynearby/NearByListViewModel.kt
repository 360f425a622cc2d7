/*
 * Keeps the nearby feed as an immutable state snapshot and exposes it as a PagedList. state.list
 * holds string ids plus the sentinel ids id_more_loading, id_no_more, id_error and id_empty, and
 * state.data maps ids to beans. Each change replaces state and then invalidates the data source,
 * so the factory builds a fresh source over the new snapshot. Requests run on the store thread and
 * results are observed there, and the boundary callback loads the next page when the last row is
 * the id_more_loading sentinel.
 */
package com.velmenia.live.business.home.dynamic.dy.dynearby

import live.ApiParams

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import app.live.ItemTypeIds
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LoadStatusUtils
import app.live.AppLogger
import app.live.NearByListsState
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.observeOnMain
import app.live.observeOnStore
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.NearByBean
import kotlin.math.max
import kotlin.math.min

class NearByListViewModel : BaseViewModel() {

    var state = NearByListsState()
        private set
    /**
     * Latest source built by the factory, kept so invalidateDataSource can invalidate it; it is
     * null until the PagedList first creates one.
     */
    var dataSource: ItemPositionalDataSource? = null
    val loadStatus= LiveDataHolder<LoadStatus>()

    private fun createDataSourceFactory(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                val source = object : ItemPositionalDataSource() {
                    override fun countItems(): Int = state.list.size
                    // Reads from the current state list clamped to its size: with 45 ids, position
                    // 40 and size 20 yield ids 40 to 44. A HomeCache entry wins; otherwise a
                    // nearByType wrapper is built, and its data is null for sentinel ids.
                    override fun loadItems(position: Int, size: Int): List<UWrapper> = state.list.safeSubList(max(0, position), min(state.list.size, position + size)).map { id ->
                        return@map HomeCache.get(id) ?: UWrapper(type = ItemTypeIds.nearByType, id = id, data = state.data[id]) }
                }
                dataSource = source
                return source
            }
        }

    }

    val pagedList: LiveData<PagedList<UWrapper>> = createDataSourceFactory().toLiveData(
            pageSize = 20,
            boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                    // id_no_more, id_error and id_empty at the end of the list stop further loads.
                    if ("id_more_loading" == itemAtEnd.id) {
                        requestNearByList(false)
                    }
                }
            })

    private fun invalidateDataSource() {
        dataSource?.let { dataSource ->
            dataSource.invalidate()
        }
        // Assigned only when it differs from state.loading.
        if(loadStatus.value!= state.loading){
            loadStatus.value= state.loading
        }
    }

    //请求附近的人动态列表
    fun requestNearByList(initial: Boolean) {
        runOnStore { requestNearByPage(initial) }
    }

    //失败更新数据结构
    private fun stateAsyncFailure(initial: Boolean) {
        // A failed refresh replaces everything with id_error, while a failed load-more keeps the
        // loaded ids and swaps the loading sentinel for id_no_more, which ends paging.
        state = if (initial)
            state.copy(list = listOf("id_error"), loading = LoadStatus.FAILURE)
        else
            state.copy(list = state.list.withoutElement("id_more_loading").plus("id_no_more"), loading = LoadStatus.FAILURE)
        invalidateDataSource()
    }

    //加载中修改为加载中，下拉加载不显示加载中
    private fun stateAsyncSetLoadingState(initial: Boolean) {
        // Load-more leaves loading unchanged, and the id_more_loading row stays in the list
        // meanwhile.
        if (initial) {
            state = state.copy(loading = LoadStatus.LOADING)
            loadStatus.value= state.loading
        }
    }

    // 请求附近人分页数据
    private fun requestNearByPage(initial: Boolean) {
        //如果正在加载，不再请求
        if (LoadStatusUtils.isLoading(state.loading)) return
        //根据场景（刷新或者加载更多）更新加载中样式
        stateAsyncSetLoadingState(initial)
        //获取最新分页Index,刷新为1,否则当前分页+1
        val pageIndex = if (initial) 1 else state.page + 1
        // Page size 20 must match the list.size < 20 check that decides whether another page
        // exists.
        apiService().getNearByDynamicList(pageIndex, 20)
                //数据转换
                .map(ApiResultDataMapper<List<NearByBean>>())
                .subscribeOnIO().observeOnStore()
                .subscribe(object : SimpleSubscriber<List<NearByBean>>() {
                    override fun onNext(t: List<NearByBean>) {
                        //根据分页结果更新状态（page、list、data）
                        stateAsyncApplyPageResult(initial, t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        //分页数据请求异常，更新状态
                        stateAsyncFailure(initial)
                    }
                })
    }

    /**
     * 请求分页数据更改数据结构
     * state list---page 添加加载更多 data--添加用户
     */
    private fun stateAsyncApplyPageResult(initial: Boolean, list: List<NearByBean>) {
        if (initial) {
            state = if (list.isEmpty()) {
                //列表数据为空更新数据状态标识，标记为获取完成
                state.copy(page = 1, list = listOf("id_empty"), loading = LoadStatus.SUCCESS)
            } else {
                //列表数据不为空，获取分页所有数据，判断是否分页数据完成，如果分页数据没有返回够需求数量，更新为加载完成状态，否则显示为加载中状态
                val noMore = list.size < 20
                // Example: 20 beans give 20 ids plus id_more_loading, and 7 beans give 7 ids plus
                // id_no_more. data is merged, so beans from earlier loads stay and a repeated id
                // takes the newer bean.
                val ids = list.map { it.id.toString() }
                state.copy(page = 1, list = if (noMore) ids.plus("id_no_more") else ids.plus("id_more_loading"),
                        data = state.data + list.map { it.id.toString() to it }, loading = LoadStatus.SUCCESS)
            }
        } else if (list.isEmpty()) {
            // An empty later page keeps page unchanged and ends paging.
            state = state.copy(list = state.list.withoutElement("id_more_loading").plus("id_no_more"))
        } else {
            // A non-empty later page bumps page and re-appends the loading sentinel, so paging
            // ends only on an empty page or a failure.
            state = state.copy(
                    //分页数据
                    page = state.page + 1,
                    list = state.list.withoutElement("id_more_loading").plus(list.map { it.id.toString() }).plus("id_more_loading"),
                    //更新附近的人数据（key:id --value:NearByBean）
                    data = state.data + list.map { it.id.toString() to it }
            )
        }
        invalidateDataSource()
    }


    /**
     * 上报经纬度
     */
    fun reportLocation(position: String, city: String?, country: String?) {
        // The response is observed on the main thread and only logged by LocationReportObserver.
        apiService().commitPosition(ApiParams.getInstance().requestPosition(position, city, country))
                .compose(ApiResultTransformer<ApiResult<*>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(LocationReportObserver())
    }

    class LocationReportObserver : SimpleSubscriber<ApiResult<*>>() {
        override fun onError(e: Throwable) {
            // Only ServerException messages are logged; other errors end here without calling
            // super.onError.
            if (e is ServerException) {
                AppLogger.log("经纬度提交上报结果:${e.msg}")
            }
        }

        override fun onNext(t: ApiResult<*>) {
            AppLogger.log("经纬度提交上报")
        }
    }


}
