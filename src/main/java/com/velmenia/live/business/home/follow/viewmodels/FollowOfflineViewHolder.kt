/*
 * Renders one offline followed streamer as a RecyclerView row and reports taps on that row through
 * the callback. bind stores the StreamerInfo in itemView.tag, and the one click listener set up in
 * init reads it back at click time, so a recycled holder reports the item it was last bound to.
 */
package com.velmenia.live.business.home.follow.viewmodels

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.live.ImageUtils
import app.live.VipBadgeHelper

import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.StreamerInfo

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_follow_offline.*

class FollowOfflineViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

    init {
        // When the tag holds no StreamerInfo, as before the first bind, a tap sends nothing.
        itemView.setThrottleClickListener {
            (itemView.tag as? StreamerInfo)?.let { info ->
                callback.invoke("item_follow_offline_streamer_click", info)
            }
        }
    }

    fun bind(item: StreamerInfo) {
        itemView.tag = item

        // The image URL is built for a size converted from dp to pixels, and the image is loaded
        // with the circle crop transform.
        avatar.loadImage(ImageUtils.buildImageUrl(item.profilePicture, dp2px(51)),
                R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8, Injection.circleCrop)

        avatarDecor.loadImage(item.headframeUrl)
        nickname.setTextColor(VipBadgeHelper.getVipColor(item.vipLevel, true, 0xFF333333.toInt()))
        nickname.text = item.nickName
        VipBadgeHelper.setNameplate(item.vipLevel, brandValue)

        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        level.text = item.memberLevel.toString()

        // A member flagged neither female nor male gets the third icon, and because isFemale is
        // tested first, it wins if both flags are set.
        gender.setImageResource(
                if (item.isFemale) {
                    R.mipmap.popup_biref_icon_girl
                } else if (item.isMale) {
                    R.mipmap.popup_biref_icon_boy
                } else {
                    R.mipmap.popup_biref_icon_secret
                }
        )

        sign.text = item.memberDescribe
        // A null or empty description hides the line with GONE, so the line also gives up its
        // space in the layout.
        sign.visibility = if (item.memberDescribe.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
