package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean

/**
 * The popular tab's slice of HomeState: the row ids in order (room numbers and marker ids such
 * as "id_banner" or "id_more_loading"), the rooms by room number, the banners, the last page
 * loaded and the load status per key ("key_popular_list", "key_popular_banner").
 */
data class PopularListState(
    val page: Int = 1,
    val list: List<String> = emptyList(),
    val data: Map<String, LiveListPageBean.LiveItemPageBean> = emptyMap(),
    val banners: List<BannerBean> = emptyList(),
    val loading: Map<String, LoadStatus> = emptyMap()
)
