/*
 * Dialog button listener that ignores the click, so AlertDialog's own dismissal is the only
 * effect.
 */
package com.velmenia.live.business.home.personal

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
