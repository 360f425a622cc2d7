/*
 * Binds one live-room entry of the popular grid and reports taps on it. bindItem stores the entry
 * in itemView.tag, loads the cover over a rotating colour placeholder, caches a blurred copy, then
 * sets the title, member count, PK or mic badge and one corner tag. The click listener reads the
 * entry back from the tag, so a tap only reaches callback, with key "item_popular_click", after
 * bindItem has run.
 */
package com.velmenia.live.business.home.popular

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LiveListPageBean
import kotlinx.android.extensions.LayoutContainer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PopularViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * These getters run findViewById on every access rather than caching the views.
     */
    private val cover: ImageView get() = containerView.findViewById(R.id.cover)
    private val roomTitle: TextView get() = containerView.findViewById(R.id.roomTitle)
    private val memberCount: TextView get() = containerView.findViewById(R.id.memberCount)
    private val pking: TextView get() = containerView.findViewById(R.id.pking)
    private val mic: TextView get() = containerView.findViewById(R.id.mic)
    private val tag: ImageView get() = containerView.findViewById(R.id.tag)

    init {
        itemView.setThrottleClickListener {
            // Before any bind the tag holds no LiveItemPageBean, so the cast yields null and the
            // tap is ignored.
            val bean = itemView.tag as? LiveListPageBean.LiveItemPageBean
            if (bean != null) {
                callback.invoke("item_popular_click", bean)
            }
        }
    }

    fun bindItem(item: LiveListPageBean.LiveItemPageBean, position: Int) {
        // Set first so that a recycled holder reports its current entry when tapped, not the
        // previous one.
        itemView.tag = item
        // The same colour serves as both the placeholder and the error image.
        val bgRes = getBackgroundRes(position)
        cover.loadImage(ImageUtils.buildImageUrl(item.roomImageUrl, width = Injection.screenWidthDivide3, quality = 10), bgRes, bgRes, Injection.rounded5)
        // A small, low-quality, blurred copy of the cover is only preloaded into Glide's cache at
        // full screen size; nothing here displays it.
        Glide.with(cover).load(ImageUtils.buildImageUrl(item.roomImageUrl, Injection.screenWidthDivide8, Injection.screenHeightDivide8, 1))
            .apply(RequestOptions.bitmapTransform(Injection.blur6))
            .preload(Injection.screenWidth, Injection.screenHeight)
        // Falls back to the owner's nickname when roomName is null or empty.
        roomTitle.text = if (!item.roomName.isNullOrEmpty()) item.roomName else item.roomOwnerNickName
        memberCount.text = item.peopleNumber.toString()
        // PK wins over mic: a room in PK hides the mic badge even when joinNumber is above zero.
        if (item.isInPk == 1) {
            pking.visibility = View.VISIBLE
            mic.visibility = View.GONE
        } else if (item.joinNumber > 0) {
            pking.visibility = View.GONE
            mic.visibility = View.VISIBLE
        } else {
            pking.visibility = View.GONE
            mic.visibility = View.GONE
        }
        // specialTagId 1 to 6 each pick a fixed icon and override the hot and new labels; hot
        // beats new. With none, INVISIBLE keeps the tag's layout space.
        if (item.specialTagId == 3) {
            tag.setImageResource(R.mipmap.tag_no1)
            tag.visibility = View.VISIBLE
        } else if (item.specialTagId == 4) {
            tag.setImageResource(R.mipmap.tag_no2)
            tag.visibility = View.VISIBLE
        } else if (item.specialTagId == 5) {
            tag.setImageResource(R.mipmap.tag_no3)
            tag.visibility = View.VISIBLE
        } else if (item.specialTagId == 6) {
            tag.setImageResource(R.mipmap.tag_no10)
            tag.visibility = View.VISIBLE
        } else if (item.specialTagId == 1) {
            tag.setImageResource(R.mipmap.tag_star)
            tag.visibility = View.VISIBLE
        } else if (item.specialTagId == 2) {
            tag.setImageResource(R.mipmap.tag_mvp)
            tag.visibility = View.VISIBLE
        } else {
            if (item.isHotLabel == 1) {
                tag.setImageResource(R.mipmap.hot)
                tag.visibility = View.VISIBLE
            } else if (item.isNewLabel == 1) {
                tag.setImageResource(R.mipmap.new_label)
                tag.visibility = View.VISIBLE
            } else {
                tag.visibility = View.INVISIBLE
            }
        }
    }

    fun getBackgroundRes(position: Int): Int {
        // Cycles through the six colours, so position 7 gives 7 % 6 = 1, the second drawable.
        return backgroundDrawables[position % backgroundDrawables.size]
    }

    companion object {
        val backgroundDrawables = listOf(
            R.drawable.shape_rounded_5_f2f3fe,
            R.drawable.shape_rounded_5_ece9f6,
            R.drawable.shape_rounded_5_c5c1d5,
            R.drawable.shape_rounded_5_e8dcea,
            R.drawable.shape_rounded_5_fbe8eb,
            R.drawable.shape_rounded_5_fff6f8
        )
    }
}
