/*
 * Click handler that sends a DynamicItem found in the item view's tag to the holder's listener as
 * a super click.
 */
package com.velmenia.live.business.home.dynamic.redux.viewholders

import android.view.View

import app.live.FormattedCountViewHolder

import com.velmenia.live.data.been.dynamic.DynamicItem

class DynamicViewHolder2(private val holder: FormattedCountViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        (holder.itemView.tag as? DynamicItem)?.let {
            holder.listener?.invoke("ITEM_DYNAMIC_SUPER_CLICK", it)
        }
    }

}
