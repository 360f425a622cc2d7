/*
 * Shows each live label as a rounded image fetched at a size built from 105dp, over a drawable
 * that cycles with the row position. Taps on the image are reported as child clicks.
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

class ExploreLabelAdapter(data: MutableList<LiveLabel>) : BaseQuickAdapter<LiveLabel, BaseViewHolder>(R.layout.item_explore_label_child, data) {
    private val backgroundResIds = listOf(
        R.drawable.shape_rounded_15_f2f3fe,
        R.drawable.shape_rounded_15_ece9f6,
        R.drawable.shape_rounded_15_c5c1d5,
        R.drawable.shape_rounded_15_e8dcea,
        R.drawable.shape_rounded_15_fbe8eb,
        R.drawable.shape_rounded_15_fff6f8
    )

    override fun convert(helper: BaseViewHolder, item: LiveLabel) {
        val iv = helper.getView<ImageView>(R.id.iv)
        // The position modulo six cycles through the shapes, so position 7 gets index 1. The same
        // shape is passed for both drawable arguments of loadImage.
        val backgroundRes = backgroundResIds[helper.adapterPosition % backgroundResIds.size]
        iv.loadImage(ImageUtils.buildImageUrl(item.labelImage, dp2px(105)), backgroundRes, backgroundRes, Injection.rounded10)
        helper.addOnClickListener(R.id.iv)
    }
}
