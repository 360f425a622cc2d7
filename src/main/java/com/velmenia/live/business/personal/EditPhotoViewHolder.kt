/*
 * Draws one photo slot and reports clicks and drag highlighting. bind stores the slot in
 * itemView.tag, and the click listener reads the tag at click time, so a recycled holder reports
 * the slot it was last bound to.
 */
package com.velmenia.live.business.personal

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.EditPhotoData
import app.live.ImageUtils
import app.live.ItemTouchViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_edit_phone.*

class EditPhotoViewHolder(
    override val containerView: View, private val firstImageSize: Int, private val imageSize: Int,
    callback: (String, Any?) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer, ItemTouchViewHolder {

    init {
        itemView.setThrottleClickListener {
            // The tag is null until bind has run once.
            callback("photo_clicked", itemView.tag)
        }
    }

    fun bind(item: EditPhotoData, position: Int) {
        itemView.tag = item
        val data = item.data
        if (data == null) {
            photo.setImageResource(R.mipmap.edit_default_icon)
        } else {
            // Position 0 asks for firstImageSize and every other slot for imageSize.
            photo.loadImage(ImageUtils.buildImageUrl(data.headImageUrl, if (position == 0) firstImageSize else imageSize))
        }
    }

    override fun onItemSelected() {
        // Half transparent while dragged; onItemClear restores full opacity.
        itemView.alpha = 0.5f
    }

    override fun onItemClear() {
        itemView.alpha = 1.0f
    }
}
