/*
 * Dialog click listener with an empty body, so the button only dismisses the dialog.
 */
package com.velmenia.live.business.live.video.mic

import android.content.DialogInterface

internal object EmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
