package com.velmenia.live.business.home.party

import android.content.DialogInterface

/**
 * Shared stateless listener for cancel buttons; the press adds no action of its own.
 */
object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
