/*
 * A rekotlin Action carrying a list of live items plus an initial flag.
 */
package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

data class PopularResultAction(val initial: Boolean, val data: List<LiveListPageBean.LiveItemPageBean>) : Action
