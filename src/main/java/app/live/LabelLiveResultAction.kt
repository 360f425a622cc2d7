/*
 * Holds a list of live items and an initial flag as a rekotlin Action that can be dispatched to a
 * store.
 */
package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

data class LabelLiveResultAction(
        val initial: Boolean,
        val data: List<LiveListPageBean.LiveItemPageBean>
) : Action
