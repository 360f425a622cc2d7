package app.live

import com.velmenia.live.data.been.LiveLabel
import org.meldevan.Action

/**
 * The live labels for the explore tab arrived.
 */
data class ExploreLabelResultAction(val labels: List<LiveLabel>) : Action
