package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.charge.ContactBean

/**
 * State of the fans list: the page last loaded, the ordered row ids (contact ids plus marker ids
 * such as "id_more_loading"), the contacts by id, and the load status. Changed only by copy().
 */
data class ContactFansState(
    val page: Int = 1,
    val ids: List<String> = emptyList(),
    val contacts: Map<String, ContactBean> = emptyMap(),
    val loadStatus: LoadStatus = LoadStatus.IDLE
)
