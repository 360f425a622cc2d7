/*
 * Shows a list of picture entries: an empty string is drawn with a built-in default icon, and any
 * other string is loaded as a local file path.
 */
package com.velmenia.live.business.home.dynamic.adapter

import android.widget.ImageView
import app.live.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R

class SimplePictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_picture) {

    override fun convert(helper: BaseViewHolder, item: String) {
        if (item.isEmpty()) {
            GlideImageLoader.loadResource(R.mipmap.edit_default_icon, helper.getView<ImageView>(R.id.iv))
        } else {
            GlideImageLoader.loadImage("file://$item", helper.getView<ImageView>(R.id.iv))
        }
        // Taps reach the host's child-click listener along with the row position.
        helper.addOnClickListener(R.id.square_layout_item)
    }
}
