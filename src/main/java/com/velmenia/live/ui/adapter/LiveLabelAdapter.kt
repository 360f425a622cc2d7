/*
 * Renders live labels as rounded images over a drawable chosen by row position, and forwards taps
 * on the image as child clicks.
 */
package com.velmenia.live.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.LiveLabel
import app.live.ImageUtils

/**
 * Same as ExploreLabelAdapter apart from the row layout, the radius-5 shapes and the 15dp rounding (Injection.rounded15).
 */
class LiveLabelAdapter(data: MutableList<LiveLabel>) : BaseQuickAdapter<LiveLabel, BaseViewHolder>(R.layout.item_explore_label_child2, data) {
    /**
     * There are six shapes, and each row gets backgroundResIds[adapterPosition % 6], so rows 0 and
     * 6 share a shape.
     */
    private val backgroundResIds = listOf(
        R.drawable.shape_rounded_5_f2f3fe,
        R.drawable.shape_rounded_5_ece9f6,
        R.drawable.shape_rounded_5_c5c1d5,
        R.drawable.shape_rounded_5_e8dcea,
        R.drawable.shape_rounded_5_fbe8eb,
        R.drawable.shape_rounded_5_fff6f8
    )
    override fun convert(helper: BaseViewHolder, item: LiveLabel) {
        val iv = helper.getView<ImageView>(R.id.iv)
        // The same shape fills both drawable arguments of loadImage, while item.labelImage is
        // fetched at a size built from dp2px(105).
        val backgroundRes = backgroundResIds[helper.adapterPosition % backgroundResIds.size]
        iv.loadImage(ImageUtils.buildImageUrl(item.labelImage, dp2px(105)), backgroundRes, backgroundRes, Injection.rounded15)
        helper.addOnClickListener(R.id.iv)
    }
}
