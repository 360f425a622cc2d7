package app.live

import com.velmenia.live.data.been.LiveListPageBean
import org.meldevan.Action

/**
 * MeldeVan action carrying live items. Equality compares both initial and data.
 */
data class LabelLiveResultAction(
        val initial: Boolean,
        val data: List<LiveListPageBean.LiveItemPageBean>
) : Action
