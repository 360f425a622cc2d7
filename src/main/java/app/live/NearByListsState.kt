package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.dynamic.NearByBean

/**
 * 附近的动态页状态
 **/


data class NearByListsState(
        val page: Int = 1,
        val list: List<String> = emptyList(),
        val data: Map<String, NearByBean> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE
)
