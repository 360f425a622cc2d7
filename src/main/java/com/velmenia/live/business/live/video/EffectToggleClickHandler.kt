/*
 * Posts EffectToggleState(false) through postEvent whenever a view it handles is clicked.
 */
package com.velmenia.live.business.live.video

import android.view.View
import app.live.EffectToggleState
import com.velmenia.live.core.utils.postEvent

object EffectToggleClickHandler : ((View) -> Unit) {
    override fun invoke(it: View) {
        postEvent(EffectToggleState(false))
    }
}
