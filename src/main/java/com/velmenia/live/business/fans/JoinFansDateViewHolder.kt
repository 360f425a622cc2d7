/*
 * Renders one tappable date chip in a list. bind puts the item and its position into the row's tag
 * as a Pair, and the click listener registered once in init reads that tag back and passes it to
 * the callback under the "adapter_item_clicked" key. A click reports nothing until bind has run.
 * Whether the chip looks selected depends only on comparing its position with curselectIndex.
 */
package com.velmenia.live.business.fans

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.FansBrandDefDetailDto
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_newjoinfans.*

class JoinFansDateViewHolder(override val containerView: View, callback: (String, Any?) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        item_newjoinfans_time.setThrottleClickListener {
            val tag = itemView.tag
            // The tag is null before the first bind, and the Pair check skips any other tag type,
            // so such clicks do nothing.
            if (tag != null && tag is Pair<*, *>) {
                callback.invoke("adapter_item_clicked", tag)
            }
        }
    }

    fun bind(item: FansBrandDefDetailDto, index: Int, curselectIndex: Int) {
        itemView.tag = Pair<FansBrandDefDetailDto, Int>(item, index)

        // The localized day template from resources is filled with the item's addTime.
        item_newjoinfans_time.text = String.format(getResString(R.string.txt_newjoinfans_day), item.addTime)
        // recommend is nullable, and only the exact value 1 shows the hot badge. Null or any other
        // value hides it with GONE.
        if (item.recommend != null && item.recommend == 1) {
            item_newjoinfans_hot.visibility = View.VISIBLE
        } else {
            item_newjoinfans_hot.visibility = View.GONE
        }
        // For example, with curselectIndex 2 the row at index 2 gets white text and the selected
        // background, and every other row gets dark text and the unselected one. Both branches
        // always set both values, so recycled rows never keep an old highlight.
        if (curselectIndex == index) {
            item_newjoinfans_time.setTextColor(Color.parseColor("#FFFFFFFF"))
            item_newjoinfans_time.background = getScaledDrawable(R.drawable.bg_joinfans_date_select)
        } else {
            item_newjoinfans_time.setTextColor(Color.parseColor("#FF39393F"))
            item_newjoinfans_time.background = getScaledDrawable(R.drawable.bg_joinfans_date_unselect)
        }
    }
}
