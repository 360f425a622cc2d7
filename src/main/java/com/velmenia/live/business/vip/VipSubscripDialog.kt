/*
 * Builds and shows a VIP subscription dialog. Builder collects the texts, level and listeners into
 * a Params object, and create() then makes the dialog, widens its window, inflates the layout,
 * binds the views back into that same Params, fills them and wires the clicks. The view fields in
 * Params are lateinit and only get assigned inside create(), so reading them before create() runs
 * throws. Each create() call inflates a new layout and rebinds those fields, so Params always
 * points at the views of the latest dialog.
 */
package com.velmenia.live.business.vip

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.live.VipBadgeHelper
import com.velmenia.live.R
import com.velmenia.live.business.live.animations.broadcast.SchemeLinkUtils

class VipSubscripDialog(context: Context, theme: Int): Dialog(context, theme) {
    /**
     * Holds both the caller's input and the views found in the inflated layout, and is shared by
     * Builder and create().
     */
    class Params {
        lateinit var context: Context
        var period: String? = null
        var description: String? = null
        var addfix: String? = null
        var price: String? = null
        var level: Int = 0

        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeListener: DialogInterface.OnClickListener? = null

        var cancelable = true

        val noTitle: Boolean = true


        // Views bound from the inflated layout
        lateinit var descriptionView: TextView
        lateinit var periodView: TextView
        lateinit var priceView: TextView
        lateinit var addfixView: TextView

        lateinit var vipLevelView: ImageView

        lateinit var cancelView: ImageView  // Close the View
        lateinit var confirmView: TextView  // Confirm the View
    }

    /**
     * The setters return the Builder itself through apply, so calls can be chained before create()
     * or show().
     */
    class Builder(context: Context) {
        val params: Params = Params()

        init {
            params.context = context
        }


        fun setPeriod(period: String) = apply { params.period = period }

        fun setPrice(price: String) = apply { params.price = price }

        fun setDescription(description: String) = apply { params.description = description }

        fun setAddfix(addfix: String) = apply { params.addfix = addfix }

        fun setPositiveListener(listener: DialogInterface.OnClickListener) = apply { params.positiveListener = listener }

        fun setNegativeListener(listener: DialogInterface.OnClickListener) = apply { params.negativeListener = listener }

        fun setLevel(level: Int) = apply { params.level = level }

        /**
         * Values set after create() has returned do not affect that dialog, because the text and
         * listeners are copied or read when create() runs.
         */
        fun create(): VipSubscripDialog {
            val dialog = VipSubscripDialog(
                params.context,
                if (params.noTitle) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )

            //Set the margin to the left and right sides of the window.
            val dm = params.context.resources.displayMetrics
            // Rounds the density to whole pixels per dp. For example, density 2.75 gives 3, so
            // each side gets 120 px of padding, and density 1.0 gives 1 and 40 px.
            val margin = (dm.density + 0.5f).toInt()
            // MATCH_PARENT width combined with the decor padding makes the dialog span the screen
            // minus the side margins; the height follows the content.
            dialog.window?.let { window ->
                window.decorView.setPadding(40 * margin, 0, 40 * margin, 0)
                val lp = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }

            // set the content message
            val layout = LayoutInflater.from(params.context).inflate(
                R.layout.dialog_vip_subscription, null
            )

            //Find the title, content, and button TextViews
            params.descriptionView = layout.findViewById(R.id.tv_vip_description)
            params.periodView = layout.findViewById(R.id.tv_vip_try_period)
            params.priceView = layout.findViewById(R.id.tv_vip_price)
            params.addfixView = layout.findViewById(R.id.addfix_content)
            params.vipLevelView = layout.findViewById(R.id.imgv_vip_level)
            params.cancelView = layout.findViewById(R.id.imgv_close)
            params.confirmView = layout.findViewById(R.id.btn_subscrip)

            //Set title, content and button texts
            params.descriptionView.text = params.description
            params.priceView.text = params.price
            params.periodView.text = params.period
            params.vipLevelView.setImageResource(VipBadgeHelper.getVipIconRes(params.level))
            // The addfix text is set inside the callback with its processed result, not assigned
            // directly like the other texts.
            SchemeLinkUtils.asyncRegexMessageMultiLines(params.addfix) {
                params.addfixView.text = it
            }
            //Set the button click events
            if (params.positiveListener != null) {
                // The positive listener is bound to the close icon and is called with 0 after
                // dismissing. Without that listener the close icon is hidden, so the dialog can
                // then only be left through the confirm button or cancellation.
                params.cancelView.setOnClickListener {
                    dialog.dismiss()
                    params.positiveListener?.onClick(dialog, 0)
                }
                params.cancelView.visibility = View.VISIBLE
            } else {
                params.cancelView.visibility = View.GONE
            }
            // The confirm button reports 1 to the negative listener after dismissing, and it is
            // always clickable.
            if (params.negativeListener != null) {
                params.confirmView.setOnClickListener {
                    dialog.dismiss()
                    params.negativeListener?.onClick(dialog, 1)
                }
            } else {
                // With no negative listener, confirm only closes the dialog.
                params.confirmView.setOnClickListener(DismissClickListener(dialog))
            }

            dialog.apply {
                setContentView(layout)
                // cancelable has no Builder setter, so it stays true unless changed through the
                // public params, letting back and outside touches close the dialog.
                setCanceledOnTouchOutside(params.cancelable)
                setCancelable(params.cancelable)
            }

            return dialog
        }

        /**
         * Every call builds a new dialog, so calling this twice shows two dialogs.
         */
        fun show() {
            create().show()
        }
    }
}
