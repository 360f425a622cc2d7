/*
 * Listener for the PK-interrupt dialog's cancel button that does nothing.
 */
package com.velmenia.live.business.live.video.panel

import android.content.DialogInterface

internal object NoOpInterruptPkClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
