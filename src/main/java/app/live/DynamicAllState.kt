package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

//全部动态
data class DynamicAllState(
        val pageDynamicIdUid: Int = 0,
        val list: List<String> = emptyList(),
        val data: Map<String, DynamicSquareBean> = emptyMap(),
        val loading: LoadStatus = LoadStatus.IDLE
)
