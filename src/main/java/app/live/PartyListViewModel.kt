package app.live

import androidx.paging.toLiveData
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.party.LoadingLiveData

/**
 * PartyListViewModel.kt — 派对模块的 ViewModel（仅 Paging 列表）。
 *
 * ## 输入
 * 无（通过 `partyList` / `partyListByCreateTime` LiveData 订阅分页数据）。
 *
 * ## 输出
 * - `partyList: LiveData<PagedList<UWrapper>>`             — 派对列表（默认排序）。
 * - `partyListByCreateTime: LiveData<PagedList<UWrapper>>` — 按创建时间排序列表。
 * - `partyLoading: LoadingLiveData`                        — 默认排序列表加载中标记。
 * - `createTimeLoading: LoadingLiveData`                   — 按创建时间列表加载中标记。
 *
 * ## 数据流
 * ```
 * followFactory()       ──► livePagedList(pageSize = 20) ──► partyList
 * offlineFactory()      ──► livePagedList(pageSize = 20) ──► partyListByCreateTime
 * onItemAtEndLoaded("id_more_loading") ──► HomeStore.dispatch(PartyAction(...)) ──► 加载更多
 * ```
 *
 * ## 注意事项
 * - 两个列表的 pageSize 均为 20。
 * - 加载更多由 BoundaryCallback 的 `onItemAtEndLoaded` 触发（检测 "id_more_loading" 占位符）。
 * - `createTimeLoading` / `partyLoading` 分别对应两个独立的 LoadingLiveData key。
 */

class PartyListViewModel : BaseViewModel() {

    // 派对列表（默认排序）
    val partyList: LiveData<PagedList<UWrapper>> = HomeDataSourceFactories.followFactory().toLiveData(
        pageSize = 20,
        boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
            // The load-more rule is the same as the other list, but this list dispatches
            // PartyAction with no sort key.
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                if ("id_more_loading" == itemAtEnd.id) {
                    HomeStore.dispatch(PartyAction(false))
                }
            }
        }
    )

    // 派对列表（按创建时间排序）
    val partyListByCreateTime: LiveData<PagedList<UWrapper>> = HomeDataSourceFactories.offlineFactory().toLiveData(
        pageSize = 20,
        boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
            override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                if ("id_more_loading" == itemAtEnd.id) {
                    // Each BoundaryCallback belongs to its own PagedList. So the same placeholder
                    // id here requests the "createTime" list rather than the default one.
                    HomeStore.dispatch(PartyAction(false, "createTime"))
                }
            }
        }
    )

    // 按创建时间排序的派对列表刷新中
    val createTimeLoading = LoadingLiveData("key_party_list_createTime")

    // 派对列表刷新中
    val partyLoading = LoadingLiveData("key_party_list_")
}
