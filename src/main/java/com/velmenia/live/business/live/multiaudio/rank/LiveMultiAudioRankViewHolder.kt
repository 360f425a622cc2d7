/*
 * Binds one RankInfo to a ranking row and passes row clicks to the owner's callback. bind stores
 * the item in the view's tag. The click listener installed once at construction reads the tag
 * back, so a click always reports the entry bound last.
 */
package com.velmenia.live.business.live.multiaudio.rank

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_multi_audio_rank.*

class LiveMultiAudioRankViewHolder(
    override val containerView: View,
    private val callback: (String, Any) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    init {
        // A click before the first bind finds no RankInfo in the tag and is ignored.
        itemView.setThrottleClickListener {
            (itemView.tag as? RankInfo)?.let { t -> callback("adapter_item_clicked", t) }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: RankInfo, index: Int) {
        itemView.tag = item
        // The shown rank is index plus 3, so index 1 shows "4".
        pos.text = "${index + 3}"

        avatar.loadImage(
            ImageUtils.buildImageUrl(
                item.receiveProfilePicture,
                ImageUtils.dimenToPx(36)
            ),
            transform = Injection.circleCrop
        )
        // Visibility is set on both branches because a recycled row may still show the frame from
        // an earlier item.
        if (item.headframeUrl.isNullOrEmpty()) {
            avatarDecor.visibility = View.GONE
        } else {
            avatarDecor.visibility = View.VISIBLE
            avatarDecor.loadImage(
                ImageUtils.buildImageUrl(
                    item.headframeUrl,
                    ImageUtils.dimenToPx(100)
                )
            )
        }
        nickname.text = item.receiveMemberNickName
        nickname.setTextColor(VipBadgeHelper.getVipColorHex(item.vipLevel, true, "#333333").parseColor())
        VipBadgeHelper.setVipSmallIcon(item.vipLevel, brand)
        VipBadgeHelper.setNameplate(item.vipLevel, brandValue)
        level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(item.memberLevel))
        level.text = "${item.memberLevel}"
        // Gender code 2 picks the girl icon, 1 picks the boy icon, and any other value picks the
        // secret icon.
        gender.setImageResource(
            when (item.gender) {
                2 -> R.mipmap.popup_biref_icon_girl
                1 -> R.mipmap.popup_biref_icon_boy
                else -> R.mipmap.popup_biref_icon_secret
            }
        )
        // Example: a totalNumber of 1500 gives "1500" and a space, followed by the coins string.
        value.text = "${item.totalNumber} ${value.context.resources.getString(R.string.coins)}"
    }
}
