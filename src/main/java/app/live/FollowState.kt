/*
 * Immutable followed-streamer state split into live and offline halves: live entries sit in an id
 * list, an id-keyed map and an item list, offline ones only in an id-keyed map, each with its own
 * page and total.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.StreamerInfo

data class FollowState(
    // 直播中关注列表的页码
    val pageLive: Int = 1,
    // 直播下线关注列表的页码
    val pageOffline: Int = 1,
    // 直播中关注的ID列表
    val list: List<String> = listOf(),
    // 直播中关注的列表是否已经加载完成
    val isLiveLoadCompleted: Boolean = false,
    // 直播中关注的数据映射
    val dataLive: Map<String, LiveListPageBean.LiveItemPageBean> = mapOf(),
    // 直播中关注的列表
    val followLive: List<LiveListPageBean.LiveItemPageBean> = listOf(),
    // 下线关注的数据映射
    val dataOffline: Map<String, StreamerInfo> = mapOf(),
    // 直播中数量
    val totalCountLive: Int = 0,
    // 下线数量
    val totalCountOffline: Int = 0,
    // 数据加载状态
    val loading: Map<String, LoadStatus> = mapOf(),
) {
    companion object
}
