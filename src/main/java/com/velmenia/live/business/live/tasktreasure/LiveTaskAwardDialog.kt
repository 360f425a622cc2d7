/*
 * Shows a dialog with up to two reward gifts, each with an image and an "X" count, taken from the
 * list given to the Builder. Slots with no matching item are hidden. The Builder gathers an
 * AwardParams holder, and create() sizes the window with side padding, inflates the layout, binds
 * the views and hands the params to the dialog. Only the close button dismisses it, apart from
 * back and outside touches.
 */
package com.velmenia.live.business.live.tasktreasure

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem

class LiveTaskAwardDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Assigned by Builder.create after the views have been bound, so it is null until then.
     */
    private var params: AwardParams? = null

    class Builder(context: Context) {

        private val params = AwardParams()

        init {
            params.mContext = context
        }

        /**
         * Only the first two items of the list are ever shown; any further items are ignored by
         * initialViews.
         */
        fun setRewards(reword: List<PushTaskBoxGiftItem>): Builder {
            params.rewards = reword
            return this
        }

        fun create(): LiveTaskAwardDialog {
            val theme: Int = if (params.withShadow) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            val dialog = LiveTaskAwardDialog(params.mContext, theme)
            // Density is rounded to the nearest whole number rather than used exactly; for
            // example, density 2.75 gives 3, so the padding is 120px, and 1.5 gives 2, so the
            // padding is 80px.
            val scale = (params.mContext.resources.displayMetrics.density + 0.5f).toInt()
            //标准间距的值为40dp
            val horizontalPadding = scale * 40
            val win = dialog.window
            if (win != null) {
                win.decorView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                val lp = win.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The height follows the content, while the width fills the screen minus the side
                // padding set on the decor view.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                win.attributes = lp
            }
            val view = LayoutInflater.from(params.mContext).inflate(R.layout.dialog_task_award, null)
            initialViews(view, dialog)
            dialog.setContentView(view)
            dialog.params = params
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }

        fun show4() {
            create().show()
        }

        @SuppressLint("SetTextI18n")
        fun initialViews(layout: View, dialog: Dialog) {
            val award1 = layout.findViewById<View>(R.id.cl_award1)
            val award2 = layout.findViewById<View>(R.id.cl_award2)
            val reward1Text = layout.findViewById<TextView>(R.id.reward1Text)
            val reward2Text = layout.findViewById<TextView>(R.id.reward2Text)
            val reward1 = layout.findViewById<ImageView>(R.id.reward1)
            val reward2 = layout.findViewById<ImageView>(R.id.reward2)
            val ivClose = layout.findViewById<ImageView>(R.id.btn)

            // An empty list yields null here, which hides the first slot instead of failing.
            val firstReward = params.rewards.firstOrNull()
            if (firstReward == null) {
                award1.visibility = View.GONE
            } else {
                award1.visibility = View.VISIBLE
                // The count is joined after the letter, so num 5 shows as "X5".
                reward1Text.text = "X" + firstReward.num
                reward1.loadImage(ImageUtils.buildImageUrl(firstReward.giftImg, dp2px(70)))
            }
            // The size check guards the index, so a one-item list hides the second slot.
            val secondReward = if (params.rewards.size > 1)
                params.rewards[1]
            else
                null
            if (secondReward == null) {
                award2.visibility = View.GONE
            } else {
                award2.visibility = View.VISIBLE
                reward2Text.text = "X" + secondReward.num
                reward2.loadImage(ImageUtils.buildImageUrl(secondReward.giftImg, dp2px(70)))
            }

            ivClose.setThrottleClickListener {
                dialog.dismiss()
            }
        }
    }

    class AwardParams {
        /**
         * This is a val set to true, so create always picks the shadowed theme.
         */
        val withShadow = true
        var cancelable = true
        lateinit var mContext: Context
        var rewards: List<PushTaskBoxGiftItem> = emptyList()
    }
}
