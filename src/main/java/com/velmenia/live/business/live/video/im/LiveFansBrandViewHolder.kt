/*
 * Binds one fan-badge entry to a list row and reports clicks on that row. The display state is
 * chosen in order. A roomNo of zero or less shows a "not open" image and text. An empty fbUuid
 * shows a level-1 badge with "not have" text. Otherwise the row shows the badge at the entry's
 * level, an intimacy progress bar toward fbLevelValue, a level label, coloured progress text and
 * the heart/selected state. The bound item is kept in the row's tag, so the click listener set
 * once in init sends the current item to callback under "adapter_item_clicked".
 */
package com.velmenia.live.business.live.video.im

import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.Spanny
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.FansBrandOwnerDto
import com.velmenia.live.utils.SpanUtils
import kotlinx.android.extensions.LayoutContainer

class LiveFansBrandViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        // The tag is read at click time, so a recycled holder reports whatever item was bound
        // last. A click is ignored if the tag is not a FansBrandOwnerDto.
        itemView.setThrottleClickListener {
            (it.tag as? FansBrandOwnerDto)?.let { item ->
                callback("adapter_item_clicked", item)
            }
        }
    }

    fun bind(data: FansBrandOwnerDto) {
        itemView.tag = data

        val fansBrand = containerView.findViewById<TextView>(R.id.fansBrand)
        val progressbar = containerView.findViewById<ProgressBar>(R.id.progressbar)
        val tvLv = containerView.findViewById<TextView>(R.id.tvLv)
        val tvExp = containerView.findViewById<TextView>(R.id.tvExp)
        val ivNoOpen = containerView.findViewById<ImageView>(R.id.ivNoOpen)
        val notHave = containerView.findViewById<TextView>(R.id.notHave)
        // Heart and selection are cleared first because rows are reused, and only the final branch
        // can turn them back on.
        containerView.findViewById<ImageView>(R.id.ivHeart).visibility = View.GONE
        itemView.isSelected = false

        if (data.roomNo <= 0) {
            fansBrand.visibility = View.GONE
            progressbar.visibility = View.GONE
            tvLv.visibility = View.GONE
            tvExp.visibility = View.GONE
            ivNoOpen.visibility = View.VISIBLE
            notHave.visibility = View.VISIBLE
            notHave.text = getResString(R.string.no_open)
            // The early return leaves the badge, bar and labels hidden for rooms that are not
            // open.
            return
        }
        if (data.fbUuid.isNullOrEmpty()) {
            fansBrand.visibility = View.VISIBLE
            ivNoOpen.visibility = View.GONE
            notHave.visibility = View.VISIBLE
            fansBrand.text = Spanny().apply {
                // If makeFansBitmap returns null, nothing is appended and the badge text stays
                // empty. Otherwise the key string is the text that the image span covers.
                IMChatHelper.makeFansBitmap(1, data.fbName, true)?.let {
                    val key = "fans[1_${data.fbName}]"
                    append(key, ImageSpan(fansBrand.context, it))
                }
            }
            notHave.text = getResString(R.string.not_have)

            progressbar.visibility = View.GONE
            tvLv.visibility = View.GONE
            tvExp.visibility = View.GONE
        } else {
            fansBrand.visibility = View.VISIBLE
            progressbar.visibility = View.VISIBLE
            tvLv.visibility = View.VISIBLE
            tvExp.visibility = View.VISIBLE
            ivNoOpen.visibility = View.GONE
            notHave.visibility = View.GONE

            val ivHeart = containerView.findViewById<ImageView>(R.id.ivHeart)
            ivHeart.visibility = if (data.isSelected) View.VISIBLE else View.GONE
            itemView.isSelected = data.isSelected

            fansBrand.text = Spanny().apply {
                // The third argument is true only when fbStatus equals 2.
                IMChatHelper.makeFansBitmap(data.fbLevel, data.fbName, data.fbStatus == 2)?.let {
                    val key = "fans[${data.fbLevel}_${data.fbName}]"
                    append(key, ImageSpan(fansBrand.context, it))
                }
            }

            notHave.visibility = View.GONE
            progressbar.visibility = View.VISIBLE
            tvLv.visibility = View.VISIBLE
            tvExp.visibility = View.VISIBLE

            // fbLevelValue is the bar's maximum, e.g. 100 with intimacy 40 fills the bar to 40%,
            // and tvExp reads "40/100".
            progressbar.max = data.fbLevelValue
            progressbar.progress = data.intimacy
            tvLv.text = "lv.${data.fbLevel}"
            // Each setForegroundColor colours the text appended just before it, so the current
            // intimacy is red and "/max" is gray.
            tvExp.text = SpanUtils().run {
                append(data.intimacy.toString())
                setForegroundColor(getResColor(R.color.red_FF7D82))
                append("/${data.fbLevelValue}")
                setForegroundColor(getResColor(R.color.gray_666666))
                create()
            }
        }
    }
}
