/*
 * Binds one IM message into a RecyclerView row that has a single text view, styling the row by
 * message type. bindMessage stores the message in the itemView tag and then picks the tip, action
 * or chat binder. The click listener set in init reads that tag back, so a click reports the
 * message most recently bound. Each binder sets the row's visibility and the text and background
 * of R.id.text.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.IMMessage
import app.live.Spanny
import app.live.VipSpanDecorator
import com.velmenia.live.R
import com.velmenia.live.business.live.im.IMMessageType
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.parseColor
import kotlinx.android.extensions.LayoutContainer

class ULiveIMChatViewHolder(override val containerView: View, callback: (String, Any?) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        // The tag is read at click time, so a recycled holder reports the message it shows now. A
        // row that was never bound has no IMMessage tag, and its clicks are dropped.
        itemView.setThrottleClickListener {
            val data = itemView.tag as? IMMessage
            if (data != null) {
                callback("adapter_item_clicked", data)
            }
        }
    }

    fun bindMessage(data: IMMessage) {
        itemView.tag = data
        // Types other than TIP, ACTION, FLOAT and CHAT leave a recycled row with its previous
        // text, background and visibility.
        when (data.type) {
            IMMessageType.TIP -> bindTipText(data.text)
            IMMessageType.ACTION, IMMessageType.FLOAT -> bindActionText(data.action)
            IMMessageType.CHAT -> bindChatMessage(data)
            else -> {
            }
        }
    }

    fun bindTipText(text: Spanny?) {
        // A null or zero-length span hides the whole row instead of leaving a blank line.
        itemView.visibility = if (text != null && text.length > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        containerView.findViewById<TextView>(R.id.text).let {
            it.text = text
            it.setBackgroundResource(R.color.transparent)
        }
    }

    fun bindChatMessage(data: IMMessage?) {
        itemView.visibility = if (data != null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Visibility is set before this return, so a null message still hides a recycled row.
        data ?: return

        val text = Spanny()
        val element = containerView.findViewById<TextView>(R.id.text)
        val context = element.context
        VipSpanDecorator.appendBadges(context, text, data.user)
        data.user?.let { user ->
            user.nickName?.let { nickName ->
                val color: Int = when (user.identity) {
                    1, 4 -> "#4CBCFE".parseColor()
                    2 -> "#FF517E".parseColor()
                    3 -> "#B980FF".parseColor()
                    else -> {
                        IMChatHelper.getLevelColor(user.vipLevel, 0xFFBEBEC4.toInt())
                    }
                }
                // The result is badges, then "name:" in the chosen colour, a space, then the text.
                // For example, "user1:" followed by " hello".
                text.append("$nickName:", ForegroundColorSpan(color))
                text.append(" ")
            }
        }
        data.text?.let {
            text.append(it)
        }

        containerView.findViewById<TextView>(R.id.text).let {
            it.text = text
            // If the message has no user, both levels are passed as null.
            it.setBackgroundResource(
                IMChatHelper.getLevelBackground(
                    data.user?.vipLevel,
                    data.user?.memberLevel
                )
            )
        }
    }

    fun bindActionText(text: Spanny?) {
        itemView.visibility = if (text != null && text.length > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        containerView.findViewById<TextView>(R.id.text).let {
            it.text = text
            // Action and float rows get a rounded background, while tip rows are reset to
            // transparent.
            it.setBackgroundResource(R.drawable.shape_rounded_15_591a181b)
        }
    }
}
