/*
 * ReKotlin action pairing an initial flag with a list of live items.
 */
package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

data class ExploreResultAction(
        val initial: Boolean,
        val data: List<LiveListPageBean.LiveItemPageBean>
) : Action
