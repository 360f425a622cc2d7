/*
 * Binds one seat member row and reports taps on it. bind() puts the member in the item view's tag.
 * The click listener, which is set once per holder, reads that tag when a tap happens. So a
 * recycled holder reports whichever member it currently shows, and a tap before any bind does
 * nothing.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_multi_audio_backpack_member.*

class LiveMemberViewHolder(
        override val containerView: View,
        callback: ((String, Any?) -> Unit))
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        // The event key and the bound LiveSeatUserInfo go to the callback as its two arguments.
        itemView.setThrottleClickListener {
            (this@LiveMemberViewHolder.itemView.tag as? LiveSeatUserInfo)?.let { info ->
                callback.invoke("adapter_item_clicked", info)
            }
        }
    }

    fun bind(memberInfo: LiveSeatUserInfo) {
        this@LiveMemberViewHolder.itemView.tag = memberInfo

        // A negative seat index marks the room owner, zero the host
        when {
            // Both the owner and host branches hide the number and show an icon, and they differ
            // only in the icon resource.
            memberInfo.seatIndex < 0 -> {
                avatarBorder.setImageResource(R.drawable.shape_oval_32cefe)
                indexText.visibility = View.GONE
                indexIcon.visibility = View.VISIBLE
                indexIcon.setImageResource(R.mipmap.live_multi_audio_gift_seat_room_owner)
            }
            memberInfo.seatIndex == 0 -> {
                avatarBorder.setImageResource(R.drawable.shape_oval_32cefe)
                indexText.visibility = View.GONE
                indexIcon.visibility = View.VISIBLE
                indexIcon.setImageResource(R.mipmap.live_multi_audio_gift_seat_host)
            }
            else -> {
                avatarBorder.setImageResource(R.drawable.shape_oval_ffffff)
                indexText.visibility = View.VISIBLE
                // Any positive seat shows its number as text, so seat 3 shows "3".
                indexText.text = "${memberInfo.seatIndex}"
                indexIcon.visibility = View.GONE
            }
        }

        // The picture URL is built for a 32dp size at quality 10, and the same oval drawable is
        // passed for both drawable arguments before the circle-crop transform.
        avatar.loadImage(
                ImageUtils.buildImageUrl(
                        memberInfo.profilePicture,
                        dp2px(32),
                        quality = 10
                ),
                R.drawable.shape_oval_e8e8e8,
                R.drawable.shape_oval_e8e8e8,
                Injection.circleCrop
        )

        // The selected marker follows the member's flag and is reset on every bind, so a recycled
        // row keeps no stale state.
        selected.visibility = if (memberInfo.selected) View.VISIBLE else View.GONE
    }
}
