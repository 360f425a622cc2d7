/*
 * Binds one private picture cell by tagging the row with its ImagesBean, showing a rounded
 * thumbnail with a position-based placeholder, warming Glide with a blurred copy and reporting
 * taps through the callback.
 */
package com.velmenia.live.business.home.secret.pic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.live.ImageUtils
import kotlinx.android.extensions.LayoutContainer
import app.live.PopularIds
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.secret.ImagesBean

class LivePrivatePicListViewHolder(override val containerView: View,   private val callback: (String, Any) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer{

    fun bind(item: ImagesBean, position: Int) {
        itemView.tag = item
        // The same position-derived drawable serves as placeholder and error image, so a failed
        // load still shows it.
        val popularId = PopularIds.getPopularId(position)


        containerView.findViewById<RoundedImageView>(R.id.cover).loadImage(ImageUtils.buildImageUrl(
                item.content,
                Injection.screenWidthDivide4, 0,
                10, 0
            ),
            error = popularId,
            transform = Injection.rounded5,
            placeholder = popularId)
        // preload only fills Glide's cache at screenWidthDivide3 by screenHeight; a later request
        // with the same URL, blur and size can then come from cache.
        Glide.with(containerView.findViewById<RoundedImageView>(R.id.cover))
            .load(ImageUtils.buildImageUrl(
                item.content,
                Injection.screenWidthDivide8, Injection.screenHeightDivide8,
                1
            )).apply(RequestOptions.bitmapTransform(Injection.blur6))
            .preload(Injection.screenWidthDivide3, Injection.screenHeight)

        containerView.findViewById<RoundedImageView>(R.id.cover).setThrottleClickListener {
            // A null content is passed as an empty string, so the callback never gets null.
            callback("item_mine_private_pic_click", item.content ?: "")
        }

    }

}
