/*
 * Posts ToggleState(false) through postEvent whenever a view it handles is clicked.
 */
package com.velmenia.live.business.live.video

import android.view.View
import app.live.ToggleState
import com.velmenia.live.core.utils.postEvent

object FilterToggleClickHandler : ((View) -> Unit) {
    override fun invoke(it: View) {
        postEvent(ToggleState(false))
    }
}
