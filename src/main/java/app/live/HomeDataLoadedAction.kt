package app.live

import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.StreamerInfo
import org.rekotlin.Action

/**
 * The whole follow list in one go, when all live followed streamers fit in one page: the live
 * ones with their count, then the first page of the offline ones with their total.
 */
data class HomeDataLoadedAction(
    val liveItems: List<LiveListPageBean.LiveItemPageBean>,
    val totalCountLive: Int,
    val offlineItems: List<StreamerInfo>,
    val totalCount: Int
) : Action
