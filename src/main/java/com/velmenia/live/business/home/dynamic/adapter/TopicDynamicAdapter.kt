/*
 * Binds a card for each dynamic post in a topic: a cover image, its text and a formatted hot
 * count. The cover has a fixed width from Injection and a height taken from the item and clamped.
 * The same size is used both to request the image and to set the view's aspect ratio, so the
 * layout matches the loaded picture. A background value is chosen by cycling through
 * PopularViewHolder.backgroundDrawables by position.
 */
package com.velmenia.live.business.home.dynamic.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.FormattedCountViewHolder
import app.live.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.dynamic.DynamicListDto

class TopicDynamicAdapter(list: List<DynamicListDto>?) :
    BaseQuickAdapter<DynamicListDto, BaseViewHolder>(R.layout.item_dynamic, list) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: DynamicListDto) {
        val adapterPosition = helper.adapterPosition
        val ivCover = helper.getView<RoundedImageView>(R.id.iv_cover)
        val coverWidth = Injection.screenWidthDivide2
        // Clamp the cover height between 0.75x and 1.5x of its width
        var coverHeight: Int = when {
            item.height.toFloat() < 0.75f * coverWidth ->
                (0.75f * coverWidth).toInt()
            item.height.toFloat() > 1.5f * coverWidth ->
                (1.5f * coverWidth).toInt()
            else -> item.height
        }
        // Chosen by row position, not by item, so the same post can get a different value once the
        // list shifts.
        val is4Bit = getPopularValueAt(adapterPosition)
        // The URL carries the clamped size, and the same value is passed for two parameters of
        // loadImage.
        ivCover.loadImage(
            ImageUtils.buildImageUrl(
                item.dynamicImgOne,
                coverWidth,
                coverHeight
            ),
            is4Bit,
            is4Bit,
            Injection.rounded8
        )
        (ivCover.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // The H prefix makes ConstraintLayout compute the height from the width, which keeps
            // the view at coverWidth:coverHeight.
            it.dimensionRatio = "H,$coverWidth:$coverHeight"
        }
        val tvText = helper.getView<TextView>(R.id.tv_text)
        tvText.text = item.dynamicContent
        val tvHotDegree = helper.getView<TextView>(R.id.tv_hot_degree)
        tvHotDegree.text = FormattedCountViewHolder.formatCount(item.dynamicHot)
    }

    /**
     * Wraps the position with a modulo: with 4 entries, position 5 uses index 1.
     */
    fun getPopularValueAt(position: Int) =
        PopularViewHolder.backgroundDrawables[position % PopularViewHolder.backgroundDrawables.size]
}
