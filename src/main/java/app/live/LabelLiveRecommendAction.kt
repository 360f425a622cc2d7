package app.live

import com.velmenia.live.data.been.LiveLabel
import org.meldevan.Action

/**
 * MeldeVan action carrying the recommended live labels; data class, so equality compares labels.
 */
data class LabelLiveRecommendAction(val labels: List<LiveLabel>) : Action
