/*
 * A button listener that does nothing, used for cancel buttons.
 */
package com.velmenia.live.business.fans

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
