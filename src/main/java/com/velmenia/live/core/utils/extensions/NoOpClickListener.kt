/*
 * A single shared dialog click listener whose onClick ignores both arguments.
 */
package com.velmenia.live.core.utils.extensions

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {

    }
}
