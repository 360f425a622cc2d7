/*
 * Shows a member's received gifts as a list and sends row actions to an optional listener. Each
 * row is a GiftReceivedViewHolder that gets actionCallback, which passes every action on to
 * actionListener. setItems replaces the whole list and redraws every row.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.live.GiftReceivedViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.ReceivedGiftListBean

class LiveMemberReceiveGiftAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<ReceivedGiftListBean>()

    /**
     * It can be set or replaced after rows exist, because actionCallback reads it only when an
     * action happens; while it is null, actions are dropped.
     */
    var actionListener: ((String, Any?) -> Unit)? = null

    // Forwards item actions to the listener that is set at the time of the action
    private val actionCallback: (String, Any?) -> Unit = { action: String, data: Any? ->
        actionListener?.invoke(action, data)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates GiftReceivedViewHolder, so every row passes this
        // check.
        if(holder is GiftReceivedViewHolder) {
            holder.bindGift(items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GiftReceivedViewHolder(parent.inflate2(R.layout.item_live_received_gift), actionCallback)
    }

    /**
     * A null list leaves the adapter empty, and notifyDataSetChanged then redraws all rows.
     */
    fun setItems(list: List<ReceivedGiftListBean>?) {
        items.clear()
        list?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }
}
