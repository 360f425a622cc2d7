/*
 * Reports the ChangeTitleCli analytics event each time a view gains focus; losing focus reports
 * nothing.
 */
package com.velmenia.live.business.live.video

import android.view.View
import com.velmenia.live.core.utils.analyticsReport

object TitleFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            analyticsReport("ChangeTitleCli")
        }
    }
}
