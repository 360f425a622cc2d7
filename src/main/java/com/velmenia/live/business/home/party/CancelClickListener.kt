/*
 * Shared do-nothing handler for dialog buttons, kept as a stateless singleton.
 */
package com.velmenia.live.business.home.party

import android.content.DialogInterface

object CancelClickListener: DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

}
