package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.BlackListBean

/**
 * 被拉黑的用户状态数据
 *
 * @property page Int
 * @property list List<String>
 * @property data Map<String, BlackListBean.ContentBean>
 * @property loading LoadStatus
 * @constructor
 */
data class BlackedListsState(
    val page:Int = 1,
    val list: List<String> = emptyList<String>(),
    val data: Map<String, BlackListBean.ContentBean> = emptyMap<String, BlackListBean.ContentBean>(),
    val loading: LoadStatus = LoadStatus.IDLE
)
