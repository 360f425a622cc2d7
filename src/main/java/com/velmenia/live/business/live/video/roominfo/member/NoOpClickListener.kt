/*
 * Does nothing on click; the alert's own button handling closes it.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
