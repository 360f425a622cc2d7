/*
 * Binds one text-only system message row with the title and formatted release time, and forwards
 * taps to the callback.
 */
package com.velmenia.live.business.letter.unicohelper

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.letter.SystemMsgListBean
import app.live.DateUtils
import kotlinx.android.extensions.LayoutContainer

internal class SystemMsgNormalViewHolder(override val containerView: View,
                                         private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bind(item: SystemMsgListBean.MessageContent) {
        // The tag keeps the bound message reachable from the row view alone.
        itemView.tag = item
        containerView.findViewById<TextView>(R.id.tv_msg_title).text = item.msgTitle
        containerView.findViewById<TextView>(R.id.tv_release_time).text = DateUtils.format(item.releaseTime)
        val llSymbolText = containerView.findViewById<ConstraintLayout>(R.id.msg_content)
        // On tap the callback gets linkType as a string, for example 2 becomes "2", together with
        // the item.
        llSymbolText.setThrottleClickListener {
            callback.invoke(item.linkType.toString(), item)
        }
    }
}
