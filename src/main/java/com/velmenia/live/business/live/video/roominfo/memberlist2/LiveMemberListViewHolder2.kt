/*
 * Holds one row of the room member list. bind() stores the item in the view tag and fills in the
 * avatar, frame, nickname, gender icon, age and badge line. The click listener is set once in init
 * and reads the tag, so it always reports the item that was last bound to the recycled view.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import android.text.style.ImageSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.truncate
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserListBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_member_list2.*
import app.live.ImageUtils
import app.live.Spanny
import app.live.VipBadgeHelper

open class LiveMemberListViewHolder2(
        override val containerView: View,
        private val callback: (event: String, data: Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    
    init {
        // Reading the item from the tag means the listener does not need to be set again on each
        // bind.
        itemView.setThrottleClickListener {
            (itemView.tag as? UserListBean.ContentBean)?.let {
                callback("adapter_item_clicked", it)
            }
        }
    }
    
    fun bindBadges(item: UserListBean.ContentBean) {
        // Each badge is text with an ImageSpan over it, followed by a space. A badge whose bitmap
        // helper returns null is left out, so with no badges the info view is visible but has
        // empty text.
        val repl = Spanny()
        IMChatHelper.makeVipBitmap(item.vipLevel)?.apply {
            repl.append("vipBrand[${item.vipLevel}]", ImageSpan(info.context, this))
            repl.append(" ")
        }
        IMChatHelper.makeFansBitmap(item.fbLevel, item.fbName)?.apply {
            repl.append("fans[${item.fbLevel}_${item.fbName}]", ImageSpan(info.context, this))
            repl.append(" ")
        }
        IMChatHelper.makeLevelBitmap(item.memberLevel)?.apply {
            repl.append("memberLv[${item.memberLevel}]", ImageSpan(info.context, this))
            repl.append(" ")
        }
        info.visibility = View.VISIBLE
        info.text = repl
    }
    
    open fun bind(item: UserListBean.ContentBean) {
        itemView.tag = item
        avatar.loadImage(
                ImageUtils.buildImageUrl(item.profilePicture, dp2px(37)),
                placeholder = R.drawable.shape_oval_e8e8e8, error = R.drawable.shape_oval_e8e8e8,
                transform = Injection.circleCrop)
        avatarDecor.loadImage(item.headframeUrl)
        nickname.setTextColor(VipBadgeHelper.getVipColor(item.vipLevel, true, 0xFF333333.toInt()))
        nickname.text = truncate(item.nickName, 8)
        // Visibility is set on every bind so a recycled row always shows these views, whatever
        // state they were left in before.
        gender.visibility = View.VISIBLE
        gender.setImageResource(
                when {
                    // A gender of 2 picks the girl icon, 1 picks the boy icon, and any other
                    // value, such as 0, picks the secret icon.
                    item.gender == 2 -> R.mipmap.popup_biref_icon_girl
                    item.gender == 1 -> R.mipmap.popup_biref_icon_boy
                    else -> R.mipmap.popup_biref_icon_secret
                }
        )
        age.visibility = View.VISIBLE
        age.text = item.age.toString()
        bindBadges(item)
    }
}
