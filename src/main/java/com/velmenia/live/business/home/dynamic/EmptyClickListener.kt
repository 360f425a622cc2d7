/*
 * A click listener that ignores every click, shared through one companion instance.
 */
package com.velmenia.live.business.home.dynamic

import android.view.View

class EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }

    companion object {
        public val instance = EmptyClickListener()
    }
}
