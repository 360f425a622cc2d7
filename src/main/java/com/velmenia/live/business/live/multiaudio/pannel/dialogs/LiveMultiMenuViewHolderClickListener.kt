/*
 * Acts as a click listener for a holder. When the holder's itemView tag is a Pair, it reports the
 * Pair's first element as "adapter_item_clicked". Any other tag, including null, is ignored.
 */
package com.velmenia.live.business.live.multiaudio.pannel.dialogs

import android.view.View
import app.live.PlaceholderViewHolder

internal class LiveMultiMenuViewHolderClickListener(
    private val holder: PlaceholderViewHolder,
    private val callback: (String, Any?) -> Unit
) : (View) -> Unit {
    override fun invoke(p1: View) {
        (holder.itemView.tag as? Pair<*, *>?)?.let {
            callback("adapter_item_clicked", it.first)
        }
    }
}
