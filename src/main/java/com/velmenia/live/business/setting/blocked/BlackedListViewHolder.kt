/*
 * Binds one blocked-member row: nickname, an avatar URL built for a 36-dimen size, and the remove
 * icon. Both the remove button and the avatar report to the callback with the row's memberId,
 * using the event names BlackedListActivity.handleAdapterListener switches on.
 */
package com.velmenia.live.business.setting.blocked

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.BlackListBean
import kotlinx.android.extensions.LayoutContainer

class BlackedListViewHolder(override val containerView: View, private val callback: (event: String, data: Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    @SuppressLint("SetTextI18n")
    fun bind(item: BlackListBean.ContentBean) {
        // Keeps the bound bean on the item view so code holding only the view can reach the row's
        // data.
        itemView.tag = item
        containerView.findViewById<TextView>(R.id.tv_user_name).text = item.nickName
        containerView.findViewById<RoundedImageView>(R.id.imgv_avatar).loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(36)))
        containerView.findViewById<ImageView>(R.id.iv_more).setImageResource(R.mipmap.block_icon_remove)
        // Changing these event strings breaks the activity's when branches without any error.
        containerView.findViewById<ImageView>(R.id.iv_more).setThrottleClickListener { callback("item_clear_blacked_click", item.memberId) }
        containerView.findViewById<RoundedImageView>(R.id.imgv_avatar).setThrottleClickListener { callback("item_avatar_click", item.memberId) }
    }
}
