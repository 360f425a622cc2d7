/*
 * Fills one followed-contact row from a ContactBean: avatar, optional frame, VIP-coloured
 * nickname, VIP and level badges, a gender badge that may carry birthday text, a signature, and a
 * remind switch whose image follows livingRemind. Clicks are not handled here. They go out through
 * the callback as an action string plus a payload: the row sends memberId and the switch sends the
 * whole bean. Because RecyclerView reuses holders, each view state is set in both branches, so
 * nothing from the previously bound contact stays on screen.
 */
package com.velmenia.live.business.contact.follow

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
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.charge.ContactBean
import kotlinx.android.extensions.LayoutContainer
import app.live.BirthdayFormatter
import app.live.LiveRemindSwitchFlag
import app.live.ImageUtils
import app.live.LogUtils
import app.live.VipBadgeHelper as VIPUtils

class ContactFriendViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bind(item: ContactBean) {
        // Keeps the bound bean on the row view, so code that holds only the view can get back to
        // its item.
        itemView.tag = item
        // The avatar URL is built for a size of 36 passed through dimenToPx, and
        // Injection.circleCrop is handed to loadImage as its last argument.
        containerView.findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(36)),
                null, null, Injection.circleCrop)
        // A null or empty headframeUrl hides the frame. The else branch must set it visible again,
        // or a recycled row that hid it for an earlier contact would stay hidden.
        if (TextUtils.isEmpty(item.headframeUrl)) {
            containerView.findViewById<ImageView>(R.id.avatarDecor).visibility = View.GONE
        } else {
            containerView.findViewById<ImageView>(R.id.avatarDecor).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.avatarDecor).loadImage(ImageUtils.buildImageUrl(item.headframeUrl, ImageUtils.dimenToPx(100)))
        }
        containerView.findViewById<TextView>(R.id.nickname).text = item.nickName
        // The nickname colour depends on vipLevel, with "#333333" passed as the fallback hex.
        containerView.findViewById<TextView>(R.id.nickname).setTextColor(parseColor(VIPUtils.getVipColorHex(item.vipLevel, true, "#333333")))
        // The open-status layout shows only when liveStatus is exactly 0. Any other value hides
        // it.
        if (item.liveStatus == 0) {
            containerView.findViewById<LinearLayout>(R.id.ll_isOpenStatus).visibility = View.VISIBLE
        }else{
            containerView.findViewById<LinearLayout>(R.id.ll_isOpenStatus).visibility = View.GONE
        }
        VIPUtils.setVipSmallIcon(item.vipLevel, containerView.findViewById<ImageView>(R.id.brand))
        VIPUtils.setNameplate(item.vipLevel, containerView.findViewById<TextView>(R.id.brandValue))
        containerView.findViewById<TextView>(R.id.level).setBackgroundResource(VIPUtils.getLevelBackgroundRes(item.memberLevel))
        // Appending "" makes the level number a String, for example memberLevel 5 is shown as "5".
        containerView.findViewById<TextView>(R.id.level).text = item.memberLevel.toString() + ""

        // without a birthday the gender badge shows only the icon background
        var defaultIcon = false
        // A birthday of zero or less counts as missing, and the text is cleared so an earlier
        // contact's value does not remain.
        if(item.getBirthday()<=0){
            containerView.findViewById<TextView>(R.id.gender).text = "";
            defaultIcon =true
        }else{
            containerView.findViewById<TextView>(R.id.gender).text = "" + BirthdayFormatter.format(item.getBirthday())
        }
        // The background depends on gender and defaultIcon. For gender 2 with a birthday it is
        // new_woman_bg, and without one it is popup_biref_icon_girl. Gender 1 uses the boy/man
        // pair. Any other value, including 0, uses the secret pair.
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
        // The signature text is written only in the visible branch, so a hidden signature keeps
        // its earlier text off screen.
        if (TextUtils.isEmpty(item.memberDescribe)) {
            containerView.findViewById<TextView>(R.id.sign).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.sign).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.sign).text = item.memberDescribe
        }
        // The switch is shown only while LiveRemindSwitchFlag.enabled; its on/off art below is still set
        // either way.
        if(LiveRemindSwitchFlag.enabled){
            containerView.findViewById<ImageView>(R.id.btn_launch).visibility = View.VISIBLE
        }else{
            containerView.findViewById<ImageView>(R.id.btn_launch).visibility = View.GONE
        }
        LogUtils.d("联系人-"+item?.memberId + " "+item?.livingRemind )

        // Only livingRemind == 1 shows the open image. Every other value, including 0 or
        // unexpected codes, shows the closed one.
        if(item.livingRemind==1){
            containerView.findViewById<ImageView>(R.id.btn_launch).background = getScaledDrawable(R.mipmap.switchopen)
        }else{
            containerView.findViewById<ImageView>(R.id.btn_launch).background = getScaledDrawable(R.mipmap.switchclose)
        }

        // The listener is attached on every bind, so the lambda captures the item bound now and
        // not one from an earlier bind.
        containerView.findViewById<ConstraintLayout>(R.id.cl_root).setThrottleClickListener {
            callback("item_follow_item_click", item.memberId)
        }

        // The switch sends the whole ContactBean rather than the id, so the receiver gets both
        // memberId and the current livingRemind.
        containerView.findViewById<ImageView>(R.id.btn_launch).setThrottleClickListener {
            callback("item_follow_switch_click", item)
        }

    }
}
