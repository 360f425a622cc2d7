/*
 * Fills one friend row from a ContactBean with the avatar, optional frame, VIP-coloured nickname,
 * VIP and level badges, gender badge and signature. It has no remind switch and no logging. Only a
 * row click is reported, through the callback as "item_friend_item_click" with memberId as the
 * payload. ContactFriendsFragment in this package handles that action and casts the payload to
 * Int. Every view state is set on each bind because the holder is reused for other contacts.
 */
package com.velmenia.live.business.contact.friend

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.charge.ContactBean
import kotlinx.android.extensions.LayoutContainer
import app.live.BirthdayFormatter
import app.live.ImageUtils
import app.live.VipBadgeHelper as VIPUtils

class ContactFriendViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    @SuppressLint("SetTextI18n")
    fun bind(item: ContactBean) {
        // Keeps the bound bean on the row view for code that holds only the view.
        itemView.tag = item
        containerView.findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(36)),
                null, null, Injection.circleCrop)
        // A null or empty headframeUrl hides the frame. Otherwise the frame is shown again and
        // loaded, which undoes a hide left from an earlier contact on this recycled holder.
        if (TextUtils.isEmpty(item.headframeUrl)) {
            containerView.findViewById<ImageView>(R.id.avatarDecor).visibility = View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.avatarDecor).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.avatarDecor).loadImage(ImageUtils.buildImageUrl(item.headframeUrl, ImageUtils.dimenToPx(100)))
        }
        containerView.findViewById<TextView>(R.id.nickname).text = item.nickName
        containerView.findViewById<TextView>(R.id.nickname).setTextColor(parseColor(VIPUtils.getVipColorHex(item.vipLevel, true, "#333333")))
        // The open-status layout is visible only for liveStatus 0. All other values hide it.
        if (item.liveStatus == 0) {
            containerView.findViewById<LinearLayout>(R.id.ll_isOpenStatus).visibility = View.VISIBLE
        }else{
            containerView.findViewById<LinearLayout>(R.id.ll_isOpenStatus).visibility = View.GONE
        }
        VIPUtils.setVipSmallIcon(item.vipLevel, containerView.findViewById<ImageView>(R.id.brand))
        VIPUtils.setNameplate(item.vipLevel, containerView.findViewById<TextView>(R.id.brandValue))
        containerView.findViewById<TextView>(R.id.level).setBackgroundResource(VIPUtils.getLevelBackgroundRes(item.memberLevel))
        // For example, memberLevel 12 becomes the text "12". Appending "" only forces the String
        // type.
        containerView.findViewById<TextView>(R.id.level).text = item.memberLevel.toString() + ""
        // without a birthday the gender badge shows only the icon background
        var defaultIcon = false
        // Zero or negative birthdays are treated as absent, and the badge text is blanked.
        if(item.getBirthday()<=0){
            containerView.findViewById<TextView>(R.id.gender).text = "";
            defaultIcon =true
        }else{
            containerView.findViewById<TextView>(R.id.gender).text = "" + BirthdayFormatter.format(item.getBirthday())
        }
        // The gender and defaultIcon pair picks the resource. Gender 2 gives new_woman_bg with a
        // birthday and popup_biref_icon_girl without one. Gender 1 gives the man/boy pair. Any
        // other value falls to the secret pair.
        containerView.findViewById<TextView>(R.id.gender).setBackgroundResource(when {
            item.gender == 2 -> {
                if(defaultIcon) R.mipmap.popup_biref_icon_girl else R.mipmap.new_woman_bg
            }
            item.gender == 1 -> {
                if(defaultIcon) R.mipmap.popup_biref_icon_boy else R.mipmap.new_man_bg
            }
            else -> {
                if(defaultIcon) R.mipmap.popup_biref_icon_secret else R.mipmap.new_secrete_bg
            }
        })

        // An empty signature hides the view, and the text is written only when shown.
        if (TextUtils.isEmpty(item.memberDescribe)) {
            containerView.findViewById<TextView>(R.id.sign).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.sign).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.sign).text = item.memberDescribe
        }


        // The listener is set again on each bind, so the captured item.memberId is the contact
        // shown now.
        containerView.findViewById<ConstraintLayout>(R.id.cl_root).setThrottleClickListener {
            callback("item_friend_item_click", item.memberId)
        }

    }
}
