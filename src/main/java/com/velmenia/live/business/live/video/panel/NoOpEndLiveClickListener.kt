/*
 * Listener for the end-live dialog's cancel button that does nothing.
 */
package com.velmenia.live.business.live.video.panel

import android.content.DialogInterface

internal object NoOpEndLiveClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
