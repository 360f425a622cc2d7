package app.live

import com.velmenia.live.data.been.LiveLabel
import org.rekotlin.Action

/**
 * ReKotlin action carrying the recommended live labels; data class, so equality compares labels.
 */
data class LabelLiveRecommendAction(val labels: List<LiveLabel>) : Action
