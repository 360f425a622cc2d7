/*
 * Binds one home-feed row that shows two PK rooms side by side, each with a cover, a title and a
 * member count. bindItem stores each room bean as the tag of its title view, and the cover click
 * listeners set up in init read those tags back and pass the bean to the callback under
 * "item_pk_click". Cover sizes come from the shared Injection screen metrics, and the placeholder
 * drawable is chosen from PopularViewHolder's background list by position. For each room, a small
 * blurred copy of its image is also loaded into Glide's cache at full-screen size.
 */
package com.velmenia.live.business.home.pk

import com.bumptech.glide.request.RequestOptions
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import app.live.ImageUtils
import app.live.ViewProvider
import com.velmenia.live.R
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.HomePkInfo
import com.velmenia.live.data.been.LiveListPageBean
import com.bumptech.glide.Glide

class PKViewHolder(private val containerView: View,
                          private val callback: (actionCode: String, any: Any?) -> Unit) : RecyclerView.ViewHolder(containerView),
        ViewProvider {
    /**
     * Cover height is the half-screen width scaled by 360/365, so the cover is nearly square; with
     * a half width of 540 this gives 540 / 365 * 360 ≈ 532.6, truncated to 532.
     */
    val pictureHeight by lazy {
        (Injection.screenWidthDivide2 / 365f * 360).toInt()
    }

    /**
     * Cycles through the shared drawable list by position modulo its size; with four entries,
     * position 6 picks index 2.
     */
    fun getBackgroundRes(adapterPosition: Int): Int {
        return PopularViewHolder.backgroundDrawables[adapterPosition % PopularViewHolder.backgroundDrawables.size]
    }

    /**
     * The listeners are set once per holder and read the bean at click time, so they follow
     * whatever row was bound last. Before any bind the tag is null, the safe cast yields null, and
     * the click does nothing.
     */
    init {
        containerView.findViewById<ImageView>(R.id.coverLeft).setOnClickListener {
            (containerView.findViewById<TextView>(R.id.roomTitleLeft).tag as? LiveListPageBean.LiveItemPageBean)?.let {
                callback.invoke("item_pk_click", it)
            }
        }
        containerView.findViewById<ImageView>(R.id.coverRight).setOnClickListener {
            (containerView.findViewById<TextView>(R.id.roomTitleRight).tag as? LiveListPageBean.LiveItemPageBean)?.let {
                callback.invoke("item_pk_click", it)
            }
        }
    }

    override fun getView(): View = containerView

    /**
     * The same drawable serves as both placeholder and error image for both covers in this row.
     */
    @SuppressLint("SetTextI18n")
    fun bindItem(item: HomePkInfo, position: Int) {
        // Each bean is stored as the tag of its room's title view because the cover click
        // listeners look it up there.
        itemView.tag = item
        containerView.findViewById<TextView>(R.id.roomTitleLeft).tag = item.leftRoomInfo
        containerView.findViewById<TextView>(R.id.roomTitleRight).tag = item.rightRoomInfo
        val cover = getBackgroundRes(position)
        containerView.findViewById<ImageView>(R.id.coverLeft).loadImage(ImageUtils.buildImageUrl(item.leftRoomInfo.roomImageUrl, Injection.screenWidthDivide2, pictureHeight, 10), cover, cover, Injection.rounded5Left)
        // Falls back to the owner's nickname when the room name is null or empty.
        containerView.findViewById<TextView>(R.id.roomTitleLeft).text = if (!item.leftRoomInfo.roomName.isNullOrEmpty()) item.leftRoomInfo.roomName else item.leftRoomInfo.roomOwnerNickName
        containerView.findViewById<TextView>(R.id.memberCountLeft).text = item.leftRoomInfo.peopleNumber.toString()

        // Builds a downscaled image URL (an eighth of the screen in each dimension) and preloads
        // it with the blur transform at full-screen size. The image is only cached here, not shown
        // in this row.
        val url = ImageUtils.buildImageUrl(item.leftRoomInfo.roomImageUrl, Injection.screenWidthDivide8, Injection.screenHeightDivide8, 1)
        Glide.with(containerView.findViewById<ImageView>(R.id.coverLeft))
                .load(url)
                .apply(RequestOptions.bitmapTransform(Injection.blur6))
                .preload(Injection.screenWidth, Injection.screenHeight)

        containerView.findViewById<ImageView>(R.id.coverRight).loadImage(ImageUtils.buildImageUrl(item.rightRoomInfo.roomImageUrl, Injection.screenWidthDivide2, pictureHeight, 10), cover, cover, Injection.rounded5Right)
        containerView.findViewById<TextView>(R.id.roomTitleRight).text = if (!item.rightRoomInfo.roomName.isNullOrEmpty()) item.rightRoomInfo.roomName else item.rightRoomInfo.roomOwnerNickName
        containerView.findViewById<TextView>(R.id.memberCountRight).text = item.rightRoomInfo.peopleNumber.toString()

        val url2 = ImageUtils.buildImageUrl(item.rightRoomInfo.roomImageUrl, Injection.screenWidthDivide8, Injection.screenHeightDivide8, 1)
        Glide.with(containerView.findViewById<ImageView>(R.id.coverLeft))
                .load(url2)
                .apply(RequestOptions.bitmapTransform(Injection.blur6))
                .preload(Injection.screenWidth, Injection.screenHeight)

    }
}
