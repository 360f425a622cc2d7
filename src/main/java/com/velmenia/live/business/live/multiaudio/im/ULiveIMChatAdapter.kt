/*
 * Keeps the chat messages of a room in a list of at most 30 and shows each one with
 * ULiveIMChatViewHolder. addMessage keeps a trailing FLOAT message pinned last once the list holds
 * more than four items. Actions from holders reach the listener through one forwarding callback.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.live.ClickGuard
import app.live.IMMessage
import com.velmenia.live.R
import com.velmenia.live.business.live.im.IMMessageType
import com.velmenia.live.core.utils.extensions.inflate2

class ULiveIMChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var actionListener: ((action: String, data: Any?) -> Unit)? = null
    private val messages = mutableListOf<IMMessage>()
    /**
     * Holders keep this lambda, which reads actionListener on each call, so a listener set later
     * still reaches holders created earlier.
     */
    private val callback: (action: String, data: Any?) -> Unit = { action, data ->
        actionListener?.invoke(action, data)
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ULiveIMChatViewHolder) {
            holder.bindMessage(messages[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ULiveIMChatViewHolder(
            parent.inflate2(
                R.layout.item_live_im_chat_text
            ), callback
        )
    }

    fun clearMessages() {
        messages.clear()
        notifyDataSetChanged()
    }

    fun addMessage(data: IMMessage) {
        // A trailing FLOAT message stays last: a new FLOAT replaces it, other messages go before it.
        if (data.type == IMMessageType.FLOAT) {
            // With four or fewer messages, a FLOAT is appended even when the last message is a
            // FLOAT. During a rapid click, a replacing FLOAT is dropped.
            if (messages.size > 4 && messages.last().type == IMMessageType.FLOAT) {
                if (ClickGuard.isRapidClick) return
                messages[messages.size - 1] = data
                notifyItemChanged(messages.size - 1)
            } else {
                messages.add(data)
                notifyItemInserted(messages.size - 1)
            }
        } else {
            // Example: with six messages and a FLOAT last, the new message goes in at index 5 and
            // the FLOAT moves to index 6.
            if (messages.size > 4 && messages.last().type == IMMessageType.FLOAT) {
                val index = messages.size - 1
                messages.add(index, data)
                notifyItemInserted(index)
            } else {
                messages.add(data)
                notifyItemInserted(messages.size - 1)
            }
        }
        // Each add inserts one item, so only the 31st triggers removal of the oldest, at index 0.
        if (messages.size > 30) {
            val first = messages.first()
            messages.remove(first)
            notifyItemRemoved(0)
        }
    }

    fun setActionListener(listener: ((action: String, data: Any?) -> Unit)?) {
        actionListener = listener
    }
}
