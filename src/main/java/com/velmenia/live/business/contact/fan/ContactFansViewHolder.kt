/*
 * Binds one ContactBean to a row in the fans list and reports taps through the callback as a
 * string key plus a payload. The member id goes out for a tap on the row and the whole bean for a
 * tap on the follow button. Every view that can be hidden has its visibility set in both branches,
 * because a recycled holder still carries whatever the previous row left there.
 */
package com.velmenia.live.business.contact.fan

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.AgeCalculator
import app.live.ImageUtils
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.charge.ContactBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_contact_fans.*

class ContactFansViewHolder(override val containerView: View, private val callback: (String, Any) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    @SuppressLint("SetTextI18n")
    fun bind(item: ContactBean) {
        // Stores the bound bean on the row view, replacing the bean of any earlier row this holder
        // showed.
        itemView.tag = item
        avatar.loadImage(
                ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(36)),
                transform = Injection.circleCrop)

        // A null or empty head frame URL hides the decoration; otherwise it is shown and loaded at
        // a larger size than the 36 dp avatar.
        if (item.headframeUrl.isNullOrEmpty()) {
            avatarDecor.visibility = View.GONE
        } else {
            avatarDecor.visibility = View.VISIBLE
            avatarDecor.loadImage(ImageUtils.buildImageUrl(item.headframeUrl, ImageUtils.dimenToPx(100)))
        }

        nickname.text = item.nickName

        nickname.setTextColor(parseColor(VipBadgeHelper.getVipColorHex(item.vipLevel, true, "#333333")))

        // Only a liveStatus of exactly 0 shows the status block; any other value hides it.
        if (item.liveStatus == 0) {
            ll_isOpenStatus.visibility = View.VISIBLE
        } else {
            ll_isOpenStatus.visibility = View.GONE
        }

        VipBadgeHelper.setVipSmallIcon(item.vipLevel, brand)

        VipBadgeHelper.setNameplate(item.vipLevel, brandValue)

        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        level.text = item.memberLevel.toString()

        // A birthday of zero or less counts as unknown, which leaves the badge text empty and
        // picks the plain icon; otherwise the badge shows the age computed from the birthday.
        val isGenderDefault = if (item.getBirthday() <= 0) {
            gender.text = ""
            true
        } else {
            gender.text = "" + AgeCalculator.calculateAge(item.getBirthday())
            false
        }
        // The background depends on gender and whether the birthday is known; for example, gender
        // 2 with no birthday gives popup_biref_icon_girl and gender 2 with a birthday gives
        // new_woman_bg.
        gender.setBackgroundResource(
                when {
                    item.gender == 2 -> if (isGenderDefault) {
                        R.mipmap.popup_biref_icon_girl
                    } else {
                        R.mipmap.new_woman_bg
                    }
                    item.gender == 1 -> if (isGenderDefault) {
                        R.mipmap.popup_biref_icon_boy
                    } else {
                        R.mipmap.new_man_bg
                    }
                    else -> if (isGenderDefault) {
                        R.mipmap.popup_biref_icon_secret
                    } else {
                        R.mipmap.new_secrete_bg
                    }
                }
        )

        // A null or empty description hides the signature line instead of showing blank space.
        if (TextUtils.isEmpty(item.memberDescribe)) {
            sign.visibility = View.GONE
        } else {
            sign.visibility = View.VISIBLE
            sign.text = item.memberDescribe
        }

        // Only isFollowMember == 1 shows the mutual icon; every other value shows the follow icon.
        if (item.isFollowMember == 1) {
            iv_add_contact.background = getScaledDrawable(R.mipmap.follow_icon_mutual)
        } else {
            iv_add_contact.background = getScaledDrawable(R.mipmap.search_icon_follow)
        }

        // The listeners are set again on every bind, so each closure captures the item currently
        // shown rather than one from an earlier row.
        cl_root.setThrottleClickListener {
            callback("item_fans_item_click", item.memberId)
        }

        iv_add_contact.setThrottleClickListener {
            callback("item_fans_follow_click", item)
        }
    }
}
