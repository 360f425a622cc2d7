package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean

/**
 * The party tab's slice of HomeState: two row-id lists (normalIds for the default order,
 * createTimeIds for the newest first; room numbers and marker ids such as "id_banner"), the
 * rooms by room number, the banners, the last page loaded and the load status per key.
 */
data class PartyListState(
    val page: Int = 1,
    val normalIds: List<String> = emptyList(),
    val createTimeIds: List<String> = emptyList(),
    val rooms: Map<String, LiveListPageBean.LiveItemPageBean> = emptyMap(),
    val banners: List<BannerBean> = emptyList(),
    val statuses: Map<String, LoadStatus> = emptyMap()
)
