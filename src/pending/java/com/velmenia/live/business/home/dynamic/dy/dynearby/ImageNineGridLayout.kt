/*
 * Nine-grid layout for NineImageBean items that gives AbstractNineGridLayout the per-cell layout
 * and looks up each cell's ImageView by id.
 */
package com.velmenia.live.business.home.dynamic.dy.dynearby

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.velmenia.live.R
import com.velmenia.live.data.been.dynamic.NineImageBean

class ImageNineGridLayout(context: Context, attrs: AttributeSet) : AbstractNineGridLayout<NineImageBean>(context, attrs) {

    override fun initItemViews() {
        // Each cell is built from image_nine_grid_item, and its image_item view is looked up next.
        setItemLayout(R.layout.image_nine_grid_item)
        val mImageView = findItemViews(R.id.image_item, ImageView::class.java)
    }

    public fun setImageNineGridViewClickListener(listener: OnImageNineGridClickListener) {
        // The listener is accepted but not stored.
    }

    interface OnImageNineGridClickListener {
    }
}
