/*
 * Binds one invitee row: the avatar with an optional frame, the name coloured and badged by VIP
 * level, the member level, a gender icon and a selection mark. Selection lives in
 * RongCloudUserRegistry rather than in the row. A tap adds or removes the row's rongCloudUserId
 * there and posts InviteSelectionChangedEvent. The mark only changes once the list reacts to that
 * event and calls bind again.
 */
package com.velmenia.live.business.live.video.invite

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import app.live.RongCloudUserRegistry
import app.live.InviteSelectionChangedEvent
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.charge.ContactBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_invite_member.*

class LiveInviteMemberViewHolder constructor(
    override val containerView: View,
    callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    // TODO: NOT SURE TO CLEAR CALLBACK

    @SuppressLint("SetTextI18n")
    fun bind(item: ContactBean) {
        itemView.tag = item

        avatar.loadImage(
            ImageUtils.buildImageUrl(item.profilePicture, ImageUtils.dimenToPx(36)),
            transform = Injection.circleCrop
        )
        // A null or empty frame URL hides the frame view. The other branch must set it back to
        // VISIBLE, because a recycled row may still carry the previous item's GONE state.
        if (item.headframeUrl.isNullOrEmpty()) {
            avatarDecor.visibility = View.GONE
        } else {
            avatarDecor.visibility = View.VISIBLE
            avatarDecor.loadImage(
                ImageUtils.buildImageUrl(item.headframeUrl, ImageUtils.dimenToPx(100))
            )
        }

        nickname.text = item.nickName
        nickname.setTextColor(parseColor(VipBadgeHelper.getVipColorHex(item.vipLevel, true, "#333333")))
        VipBadgeHelper.setVipSmallIcon(item.vipLevel, brand)
        VipBadgeHelper.setNameplate(item.vipLevel, brandValue)

        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        level.text = item.memberLevel.toString()

        // Gender code 2 maps to the girl icon and 1 to the boy icon; any other value, including 0,
        // gets the secret icon.
        gender.setImageResource(
            when (item.gender) {
                2 -> R.mipmap.popup_biref_icon_girl
                1 -> R.mipmap.popup_biref_icon_boy
                else -> R.mipmap.popup_biref_icon_secret
            }
        )

        val rongCloudUserId = item.rongCloudUserId
        // The selection is read fresh from the registry on every bind, so a recycled row never
        // keeps another member's mark.
        val selected = RongCloudUserRegistry.containsUser(rongCloudUserId)
        selectedView.setImageResource(if (selected) R.mipmap.live_type_locked_selected else R.mipmap.live_type_locked_normal)
        selectedView.setTag(selected)

        // The listener captures `selected` as of this bind. The row only flips because the posted
        // An InviteSelectionChangedEvent makes the list fragment rebind every row.
        itemView.setThrottleClickListener {
            if (selected) {
                RongCloudUserRegistry.removeUser(item.rongCloudUserId)

                postEvent(InviteSelectionChangedEvent())
            } else {
                // Selection is capped: with 10 or more users already in the registry, a tap on an
                // unselected row only logs the tip string, adds nothing and posts no event.
                if (RongCloudUserRegistry.getUserCount() >= 10) {
                    logDebug(getResString(R.string.tips_live_invite_num))
                } else {
                    RongCloudUserRegistry.addUser(item.rongCloudUserId)
                    postEvent(InviteSelectionChangedEvent())
                }
            }
        }
    }
}
