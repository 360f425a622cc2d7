/*
 * Shows up to five server-configured icons, each tied to a PlayInfo stored in its view tag.
 * bindPlayInfos saves the live context and fills the slots in order. The click handlers are
 * installed once in init and read the tag and the saved fields at click time. Rebinding therefore
 * changes what a click does without registering new listeners, but clearClicks removes them for
 * good.
 */
package com.velmenia.live.business.live.video.panel.floatmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.findFragmentActivity
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.play.PlayInfo
import com.velmenia.live.data.been.live.play.handleLocalPlayType

class LivePanelFloatMenuLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * These fields are written by bindPlayInfos and read by every click handler, so a click before
     * any bind passes zeros.
     */
    private var liveType = 0
    private var sourceType = 0
    private var anchorId = 0

    /**
     * This is lazy so that findViewById runs only when init first touches it, which happens after
     * the layout is inflated.
     */
    private val views by lazy {
        arrayOf(
            findViewById<ImageView>(R.id.image1),
            findViewById<ImageView>(R.id.image2),
            findViewById<ImageView>(R.id.image3),
            findViewById<ImageView>(R.id.image4),
            findViewById<ImageView>(R.id.image5)
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_panel_float_menu2, this)

        views.forEach {
            it.setThrottleClickListener {
                // A slot without a PlayInfo tag does nothing when clicked.
                val info = it.tag as? PlayInfo
                info?.run {
                    handleLocalPlayType(
                        findFragmentActivity(), liveType, sourceType,
                        anchorId, jumpType, jumpUrl
                    )
                }
            }
        }
    }

    fun clearClicks() {
        views.forEach {
            it.setOnClickListener(null)
        }
    }

    fun bindPlayInfos(liveType: Int, sourceType: Int, anchorId: Int, list: List<PlayInfo>?) {
        this.liveType = liveType
        this.sourceType = sourceType
        this.anchorId = anchorId

        val isSelf = getUser().id == anchorId
        // Hide these entries when the current user is the anchor
        val list1 = list?.filter {
            !(isSelf && listOf("vip", "recharge", "linkMic", "mall").contains(it.jumpUrl))
        } ?: listOf()
        views.forEachIndexed { index, view ->
            if (index < list1.size) {
                view.tag = list1[index]
                view.visibility = View.VISIBLE
                view.loadImage(ImageUtils.buildImageUrl(list1[index].iconUrl, dp2px(70)))
            } else
                view.visibility = View.GONE
        }
    }
}
