/*
 * Binds one member row and reports taps on it. bind stores the item in itemView.tag, and the click
 * listener set once in init reads that tag, so each tap reports the most recently bound item
 * through callback as "adapter_item_clicked". bind fills in the avatar, the frame, the VIP-colored
 * name, the nameplate, the level badge and the gender icon.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserListBean
import app.live.ImageUtils
import app.live.VipBadgeHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_member_list.*

class LiveMemberListViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    init {
        // The listener is set once per holder and reads the tag at click time, so it ignores taps
        // before the first bind.
        itemView.setThrottleClickListener {
            (itemView.tag as? UserListBean.ContentBean)?.let { callback("adapter_item_clicked", it) }
        }
    }

    fun bind(item: UserListBean.ContentBean) {
        itemView.tag = item
        // Requests the image at 37dp and circle-crops it, using the same oval drawable as both
        // placeholder and error image.
        avatar.loadImage(ImageUtils.buildImageUrl(item.profilePicture, dp2px(37)), placeholder = R.drawable.shape_oval_e8e8e8, error = R.drawable.shape_oval_e8e8e8, transform = Injection.circleCrop)
        avatarDecor.loadImage(item.headframeUrl)
        nickname.setTextColor(VipBadgeHelper.getVipColor(item.vipLevel, true, 0xFF333333.toInt()))
        nickname.text = item.nickName
        VipBadgeHelper.setNameplate(item.vipLevel, brandValue)
        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        level.text = item.memberLevel.toString()
        // Gender 2 shows the girl icon, 1 shows the boy icon, and any other value shows the secret
        // icon.
        gender.setImageResource(
            when {
                item.gender == 2 -> R.mipmap.popup_biref_icon_girl
                item.gender == 1 -> R.mipmap.popup_biref_icon_boy
                else -> R.mipmap.popup_biref_icon_secret
            }
        )
    }
}
