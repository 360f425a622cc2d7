/*
 * Click callback that ignores the clicked view and posts a LiveFloatMenuEvent with the
 * treasure-box key.
 */
package com.velmenia.live.business.live.video.panel.floatmenu

import android.view.View
import app.live.LiveFloatMenuEvent
import com.velmenia.live.core.utils.postEvent

object LivePanelFloatMenuLayoutDisplayLuckBox : (View) -> Unit {
    override fun invoke(it: View) {
        postEvent(LiveFloatMenuEvent("LIVE_EVENT_TREASURE_BOX"))
    }
}
