/*
 * Click handler that forwards a DynamicItem found in the item view's tag to the holder's listener
 * as a dynamic click.
 */
package com.velmenia.live.business.home.dynamic.redux.viewholders

import android.view.View

import app.live.FormattedCountViewHolder

import com.velmenia.live.data.been.dynamic.DynamicItem

class DynamicViewHolder1(private val holder: FormattedCountViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        (holder.itemView.tag as? DynamicItem)?.let {
            holder.listener?.invoke("ITEM_DYNAMIC_CLICK", it)
        }
    }
}
