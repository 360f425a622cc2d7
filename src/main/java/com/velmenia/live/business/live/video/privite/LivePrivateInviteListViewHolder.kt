/*
 * Binds one invite row: the nickname, a circular avatar, a rose icon and count that show only when
 * the gift amount is non-zero, and an agree button. The button reports through the callback given
 * at construction. It passes a fixed type string and the member id as text, which the list
 * fragment matches and forwards.
 */
package com.velmenia.live.business.live.video.privite

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserListBean
import kotlinx.android.extensions.LayoutContainer

class LivePrivateInviteListViewHolder(

        override val containerView: View,
        private val callback: (type: String, data: Any?) -> Unit

) : androidx.recyclerview.widget.RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bind(item: UserListBean.ContentBean) {
        itemView.tag = item

        containerView.findViewById<TextView>(R.id.imageView_item_live_private_invate_nickname).text = item.nickName

        containerView.findViewById<RoundedImageView>(R.id.imageView_item_live_private_invate_head).apply {
            // The URL is built for a size of ImageUtils.dimenToPx(32), and the image is
            // circle-cropped through Injection.circleCrop.
            loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(32)), transform = Injection.circleCrop)
        }

        // Only an amount of exactly zero hides the icon and count; any other value shows both.
        if (item.giveAmount == 0) {
            containerView.findViewById<ImageView>(R.id.imageView_item_live_private_invate_rose).visibility = View.GONE
            containerView.findViewById<TextView>(R.id.txt_item_live_private_invate_num).visibility = View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.imageView_item_live_private_invate_rose).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.txt_item_live_private_invate_num).visibility = View.VISIBLE
        }

        // The text is set even when it is hidden; for example, an amount of 3 gives "× 3".
        containerView.findViewById<TextView>(R.id.txt_item_live_private_invate_num).text = "× ${item.giveAmount}"

        // The listener is set again on every bind, so a recycled row always reports the id of the
        // item it now shows.
        containerView.findViewById<TextView>(R.id.txt_live_private_invate_agree).setThrottleClickListener {
            callback("item_live_private_invite_agree", item.id.toString())
        }

    }
}
