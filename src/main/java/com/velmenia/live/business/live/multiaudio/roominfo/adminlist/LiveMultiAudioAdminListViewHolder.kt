/*
 * Fills one list row from a RoomAdminInfo: avatar, optional frame, VIP-coloured name, badges,
 * level, gender icon and role label. The bound item is stored in the row's tag, so the click
 * listener set once in init always reports whatever item the row currently shows.
 */
package com.velmenia.live.business.live.multiaudio.roominfo.adminlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_multi_audio_admin_list.*

class LiveMultiAudioAdminListViewHolder(
        override val containerView: View,
        callback: (event: String, data: Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        itemView.setThrottleClickListener {
            // The tag is read at click time, so a recycled row reports its newest item; before the
            // first bind the tag is null and the click is dropped.
            callback("adapter_item_clicked", itemView.tag as? RoomAdminInfo ?: return@setThrottleClickListener)
        }
    }

    fun bind(data: RoomAdminInfo) {
        itemView.tag = data
        // The image URL asks for a 30dp size, and the same oval drawable is used while loading and
        // on failure.
        avatar.loadImage(
                ImageUtils.buildImageUrl(data.profilePicture, dp2px(30), quality = 10),
                placeholder = R.drawable.shape_oval_e8e8e8,
                error = R.drawable.shape_oval_e8e8e8,
                transform = Injection.circleCrop)
        // The opaque dark grey is passed to the helper as its default colour.
        nickname.setTextColor(VipBadgeHelper.getVipColor(data.vipLevel, true, 0xFF333333.toInt()))
        nickname.text = data.memberNickName
        VipBadgeHelper.setVipSmallIcon(data.vipLevel, brand)
        VipBadgeHelper.setNameplate(data.vipLevel, brandValue)
        // A null or empty frame URL hides the view; setting GONE explicitly stops a recycled row
        // from keeping an earlier frame.
        if (!data.headframeUrl.isNullOrEmpty()) {
            avatarDecor.visibility = View.VISIBLE
            avatarDecor.loadImage(
                    ImageUtils.buildImageUrl(data.headframeUrl, dp2px(43), quality = 10))
        } else {
            avatarDecor.visibility = View.GONE
        }
        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(data.memberLevel))
        level.text = data.memberLevel.toString()
        // A gender of 2 shows the girl icon, 1 shows the boy icon, and any other value shows the
        // secret icon.
        gender.setImageResource(when (data.gender) {
            2 -> R.mipmap.popup_biref_icon_girl
            1 -> R.mipmap.popup_biref_icon_boy
            else -> R.mipmap.popup_biref_icon_secret
        })
        // The admin check comes first, so a member with both flags set to 1 is labelled
        // administrator.
        when {
            data.isAdmin == 1 -> {
                role.text = role.context.getString(R.string.administrator)
                role.setTextColor(parseColor("#FA8924"))
            }
            data.isHost == 1 -> {
                role.text = role.context.getString(R.string.presenter)
                role.setTextColor(parseColor("#32CEFE"))
            }
            else -> {
                // The text is cleared so a recycled row drops its old label, but the text colour
                // is not reset.
                role.text = ""
            }
        }
    }
}
