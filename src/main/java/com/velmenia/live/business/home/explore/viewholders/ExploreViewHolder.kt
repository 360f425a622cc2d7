/*
 * Binds one live room to a list cell, loading its cover over a background drawable chosen from the
 * cell's position. bind stores the item in itemView's tag, and the throttled click listener set up
 * once in init reads that tag back to pass the current room to the callback as
 * "item_explore_click".
 */
package com.velmenia.live.business.home.explore.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velmenia.live.R
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean
import kotlinx.android.extensions.LayoutContainer

class ExploreViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        this.itemView.setThrottleClickListener {
            val item = this.itemView.tag as? LiveItemPageBean
            item?.let { callback("item_explore_click", item) }
        }
    }

    /**
     * Cycles through PopularViewHolder.backgroundDrawables by remainder, so neighbouring cells
     * differ; with four drawables, position 9 would take index 1.
     */
    fun colorForPosition(position: Int) =
        PopularViewHolder.backgroundDrawables[position % PopularViewHolder.backgroundDrawables.size]

    fun bind(item: LiveItemPageBean, position: Int) {
        // Set first so a tap on a reused holder reports this item, not the one bound before.
        this.itemView.tag = item
        // The same drawable serves as placeholder and error image, so a failed load still shows
        // the position's background.
        val backgroundColorDrawable = colorForPosition(position)

        // 封面
        containerView.findViewById<ImageView>(R.id.cover).loadImage(
            ImageUtils.buildImageUrl(
                item.roomImageUrl,
                width = Injection.screenWidthDivide4,
                quality = 10
            ),
            placeholder = backgroundColorDrawable,
            error = backgroundColorDrawable,
            transform = Injection.rounded5
        )

        val url = ImageUtils.buildImageUrl(item.roomImageUrl, width = com.velmenia.live.core.utils.Injection.screenWidthDivide8, height = com.velmenia.live.core.utils.Injection.screenHeightDivide8, quality = 1)
        Glide.with(containerView.findViewById<ImageView>(R.id.cover))
            .load(url)
            .apply( RequestOptions.bitmapTransform(
                com.velmenia.live.core.utils.Injection.blur6
            ))
            .override(com.velmenia.live.core.utils.Injection.screenWidth, com.velmenia.live.core.utils.Injection.screenHeight)
    }
}
