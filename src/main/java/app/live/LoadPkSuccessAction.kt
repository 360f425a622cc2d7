package app.live

import com.velmenia.live.data.been.HomePkInfo
import org.rekotlin.Action

/**
 * A page of the PK list arrived; isRefresh tells a first page from a following one.
 */
data class LoadPkSuccessAction(val isRefresh: Boolean, val items: List<HomePkInfo>) : Action
