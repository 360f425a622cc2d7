/*
 * Binds one image-style system message row: it shows the message's background picture, title and
 * formatted release time, and sends tapped rows to the callback supplied by the constructor's
 * caller. The row carries no state of its own, so each bind call fully redraws it from the given
 * item.
 */
package com.velmenia.live.business.letter.unicohelper

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.letter.SystemMsgListBean
import app.live.DateUtils
import app.live.ImageUtils
import kotlinx.android.extensions.LayoutContainer

internal class SystemMsgImgViewHolder(override val containerView: View,
                                      private val callback: (String, Any?) -> Unit)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bind(item: SystemMsgListBean.MessageContent) {
        // Storing the bound item as the view tag lets any code holding only the row view read back
        // its message.
        itemView.tag = item
        // The image URL is built for a 242 by 120 box converted to pixels, and the two drawables
        // passed after it go to loadImage alongside the URL.
        containerView.findViewById<ImageView>(R.id.tv_msg_img).loadImage(ImageUtils.buildImageUrl(item.backgroundUrl, ImageUtils.dimenToPx(242), ImageUtils.dimenToPx(120)), R.drawable.shape_rounded_5_f2f3fe, R.drawable.shape_rounded_5_ece9f6)
        containerView.findViewById<TextView>(R.id.tv_msg_title).text = item.msgTitle
        containerView.findViewById<TextView>(R.id.tv_release_time).text = DateUtils.format(item.releaseTime)

        // A tap passes linkType as a string (linkType 1 becomes "1") plus the whole item, leaving
        // the decision of what to open to the callback.
        containerView.findViewById<ConstraintLayout>(R.id.msg_content).setThrottleClickListener {
            callback.invoke(item.linkType.toString(), item)
        }
    }
}
