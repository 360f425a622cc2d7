package app.live

import androidx.paging.toLiveData
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.follow.LoadingLiveData

/**
 * FollowListViewModel.kt — 关注 tab 的 ViewModel（仅 Paging 列表）。
 *
 * ## 输入
 * 无（通过 `followList` LiveData 订阅分页数据）。
 *
 * ## 输出
 * - `followList: LiveData<PagedList<UWrapper>>` — 关注列表分页数据
 * - `followLoading: LoadingLiveData` — 加载状态
 *
 * ## 数据流
 * ```
 * HomePageDataSourceFactory.create() ──► livePagedList(pageSize = 20) ──► followList
 * 列表末尾出现 "id_more_loading" 占位项 ──► HomeStore.dispatch(FollowAction(false))
 * 加载状态 ──► followLoading (key_follow_list)
 * ```
 */

class FollowListViewModel : BaseViewModel() {
    // 关注列表数据
    val followList: LiveData<PagedList<UWrapper>> = HomePageDataSourceFactory.create().toLiveData(
        pageSize = 20,
        boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
            // More is requested only when the last loaded item is the "id_more_loading"
            // placeholder. Any other end item dispatches nothing.
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                if ("id_more_loading" == itemAtEnd.id) {
                    HomeStore.dispatch(FollowAction(false))
                }
            }
        },
    )

    // 关注列表刷新
    internal val followLoading = LoadingLiveData("key_follow_list")
}
