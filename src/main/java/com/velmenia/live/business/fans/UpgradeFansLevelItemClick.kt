/*
 * Click handler that reports the holder's item-view tag as an "adapter_item_clicked" action, but
 * only when that tag is a Pair.
 */
package com.velmenia.live.business.fans

import android.view.View

import app.live.BaseViewHolder2

class UpgradeFansLevelItemClick (
    private val holder: BaseViewHolder2,
    private val callback: (String, Any?) -> Unit
) : (View) -> Unit {

    override fun invoke(it: View) {
        (holder.itemView.tag as? Pair<*, *>)?.let {
            callback.invoke("adapter_item_clicked", it)
        }
    }
}
