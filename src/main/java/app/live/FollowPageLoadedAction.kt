package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

/**
 * A page of the followed streamers who are live arrived; initial marks the first page and
 * totalCount is the number of live followed streamers in all.
 */
data class FollowPageLoadedAction(
    val initial: Boolean,
    val data: List<LiveListPageBean.LiveItemPageBean>,
    val totalCount: Int
) : Action
