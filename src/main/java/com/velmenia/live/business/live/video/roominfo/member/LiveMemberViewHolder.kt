/*
 * Shows one room member in a list row: a round avatar, a VIP badge and an optional avatar frame,
 * and reports a tapped row's member to the callback. bind stores the member in itemView.tag. The
 * click listener is set once in init and reads that tag, so a recycled holder always reports the
 * member it was bound to last.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.UserListBean
import kotlinx.android.extensions.LayoutContainer

class LiveMemberViewHolder(override val containerView: View, callback: (UserListBean.ContentBean) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        // If nothing has been bound yet, the tag is null and a tap does nothing.
        itemView.setThrottleClickListener {
            (itemView.tag as? UserListBean.ContentBean)?.let {
                callback.invoke(it)
            }
        }
    }

    fun bind(item: UserListBean.ContentBean) {
        itemView.tag = item
        containerView.findViewById<ImageView>(R.id.avatar).let {
            // The avatar image is requested at 30dp with quality 10, and the same oval shape is
            // used while loading and on error.
            val url = ImageUtils.buildImageUrl(item.profilePicture, dp2px(30), quality = 10)
            it.loadImage(url, R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)
        }
        containerView.findViewById<ImageView>(R.id.brand).let {
            VipBadgeHelper.setVipSmallIcon(item.vipLevel, it)
        }
        val headframeUrl = item.headframeUrl
        // The avatar frame is shown only when the member has one
        with(containerView.findViewById<ImageView>(R.id.decor)) {
            // A null or empty URL hides the frame. Setting GONE matters for recycled rows, or the
            // previous member's frame would stay visible. The frame is requested at 43dp, larger
            // than the 30dp avatar.
            if (headframeUrl != null && headframeUrl.isNotEmpty()) {
                visibility = View.VISIBLE
                loadImage(ImageUtils.buildImageUrl(item.headframeUrl, dp2px(43), quality = 10))
            } else {
                visibility = View.GONE
            }
        }
    }
}
