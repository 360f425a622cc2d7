package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

/**
 * A page of party rooms arrived for one sort field ("createTime" or the default order);
 * isRefresh tells a first page from a following one.
 */
data class PartyListPageAction(
    val isRefresh: Boolean,
    val sortField: String,
    val items: List<LiveListPageBean.LiveItemPageBean>
) : Action
