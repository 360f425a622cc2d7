/*
 * Grid cell for one PlayInfo. bind stores the entry in the view tag and loads its icon. The click
 * listener is set once in init and reads the tag when clicked, so a recycled holder reports the
 * entry it currently shows.
 */
package com.velmenia.live.business.live.video.panel.dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.ImageUtils
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.play.PlayInfo
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_live_menu.*

class LiveMenuViewHolder(override val containerView: View, callback: (String, Any?) -> Unit)
    : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        itemView.setThrottleClickListener {
            (itemView.tag as? PlayInfo)?.also { info ->
                callback("adapter_item_clicked", info)
            }
        }
    }

    fun bind(data: PlayInfo) {
        itemView.setTag(data)
        // The label is always hidden, so only the icon is shown.
        text.visibility = View.GONE
        // Requests an image sized for 60 dp, converted to pixels.
        icon.loadImage(ImageUtils.buildImageUrl(data.iconUrl, dp2px(60)))
    }


}
