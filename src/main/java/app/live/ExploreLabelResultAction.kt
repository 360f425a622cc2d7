package app.live

import com.velmenia.live.data.been.LiveLabel
import org.rekotlin.Action

/**
 * The live labels for the explore tab arrived.
 */
data class ExploreLabelResultAction(val labels: List<LiveLabel>) : Action
