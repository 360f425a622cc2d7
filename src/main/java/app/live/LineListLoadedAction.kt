package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action

/**
 * A page of the guest-live (line) room list arrived; isRefresh tells a first page from a
 * following one.
 */
data class LineListLoadedAction(val isRefresh: Boolean, val items: List<LiveListPageBean.LiveItemPageBean>) : Action
