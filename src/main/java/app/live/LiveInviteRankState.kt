package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

/**
 * 直播间邀请连接的用户状态数据
 *
 * @property page Int
 * @property list List<String>
 * @property data Map<String, ContactBean>
 * @property loading LoadStatus
 * @constructor
 */
data class LiveInviteRankState(
    val page:Int = 1,
    val list: List<String> = emptyList<String>(),
    val data: Map<String, ContactBean> = emptyMap<String, ContactBean>(),
    val loading: LoadStatus = LoadStatus.IDLE
)
