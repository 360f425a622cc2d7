/*
 * Compound view showing up to six member avatars and a total count. The constructor inflates the
 * layout into itself and hides every avatar and the count. set() then reveals one avatar per
 * member in list order, and setTotalCount() shows the number only when it exceeds the six slots.
 */
package com.velmenia.live.business.live.multiaudio.roominfo

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.UserListBean
import app.live.ImageUtils

class LiveMultiAudioRoomMemberLayout @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {

    /**
     * Lazy so the lookups run on first use in init, after the layout has been inflated.
     */
    private val avatarViews by lazy {
        arrayOf(
                findViewById<RoundedImageView>(R.id.avatar1),
                findViewById<RoundedImageView>(R.id.avatar2),
                findViewById<RoundedImageView>(R.id.avatar3),
                findViewById<RoundedImageView>(R.id.avatar4),
                findViewById<RoundedImageView>(R.id.avatar5),
                findViewById<RoundedImageView>(R.id.avatar6)
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_multi_audio_room_member, this)
        avatarViews.forEach {
            it.visibility = View.GONE
        }
        findViewById<TextView>(R.id.count).visibility = View.GONE
    }

    /**
     * Example: with 4 members, avatars 1–4 load their pictures and 5–6 are hidden; members past
     * the sixth are ignored, and null hides all six.
     */
    fun set(members: List<UserListBean.ContentBean>?) {
        val newMembers = members ?: emptyList()
        var idx = 0
        avatarViews.forEach {
            if (idx >= newMembers.size) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                // Requests the picture sized to 27dp in pixels at quality 10, with the grey oval
                // as placeholder.
                it.loadImage(
                        ImageUtils.buildImageUrl(
                                newMembers[idx].profilePicture,
                                dp2px(27),
                                quality = 10
                        ),
                        R.drawable.shape_oval_e8e8e8
                )
            }
            idx++
        }
    }

    fun setTotalCount(totalCount: Int) {
        findViewById<TextView>(R.id.count).run {
            // Example: 6 keeps the count hidden, 7 shows "7"; the text is set in both cases.
            visibility = if (totalCount > 6) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.count).text = totalCount.toString()
    }
}
