/*
 * Click handler that dismisses the given subscription dialog on any tap.
 */
package com.velmenia.live.business.vip

import android.view.View

class DismissClickListener internal constructor(private val dialog: VipSubscripDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
