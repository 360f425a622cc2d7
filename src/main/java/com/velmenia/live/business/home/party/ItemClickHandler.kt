package com.velmenia.live.business.home.party

import android.view.View
import com.velmenia.live.data.been.LiveListPageBean

// Forwards a click on the item view to the holder's callback when the view is tagged with a live item.
class ItemClickHandler(private val holder: PartyViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        val tag = holder.itemView.tag
        // A missing tag, or a tag of any other type, makes the click do nothing.
        val pageBean = tag as? LiveListPageBean.LiveItemPageBean
        if (pageBean != null) {
            holder.callback("adapter_item_clicked", pageBean)
        }
    }
}
