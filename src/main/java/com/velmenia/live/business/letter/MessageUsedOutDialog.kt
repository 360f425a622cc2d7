/*
 * A full-screen dialog with a title, two action rows and a cancel row. A nested Builder collects
 * the texts and a callback into Params. create() then picks the theme, sizes the window, inflates
 * the layout and binds the views to those Params. Tapping either item dismisses the dialog and
 * then runs the matching callback. Tapping cancel only reports an analytics event and dismisses.
 */
package com.velmenia.live.business.letter

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener

class MessageUsedOutDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder constructor(context: Context) {

        /**
         * Params is owned by this Builder. Every dialog made by create() reads its current values.
         */
        private val params: Params = Params()

        init {
            params.context = context
        }

        /**
         * Each call builds and shows a new dialog instance.
         */
        fun showDialog() = create().show()
        /**
         * Both item texts may be null, which leaves the matching TextView empty.
         */
        fun setContent(
            callback: ActionCallback,
            title: String,
            content1: String?,
            content2: String?
        ): Builder {
            params.callback = callback
            params.titleText = title
            params.item1Text = content1
            params.item2Text = content2
            return this
        }

        fun create(): MessageUsedOutDialog {
            // cancelable defaults to true, and Builder has no setter for it, so the first theme is
            // used.
            val dialog = MessageUsedOutDialog(
                params.context, if (params.cancelable)
                    R.style.Theme_Light_NoTitle_Dialog
                else
                    R.style.Theme_Light_NoTitle_NoShadow_Dialog
            )

            val window = dialog.window
            if (null != window) {
                window.run {
                    setWindowAnimations(R.style.Animation_Bottom_Rising)
                    // Clearing the decor padding, together with MATCH_PARENT width and height,
                    // lets the layout fill the whole window.
                    decorView.setPadding(0, 0, 0, 0)
                    attributes = attributes.apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    setGravity(Gravity.CENTER)
                }
            }
            val contentView =
                LayoutInflater.from(params.context).inflate(R.layout.dialog_msg_used_out, null)
            initViews(contentView, dialog)
            dialog.setContentView(contentView)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }


        fun initViews(view: View, dialog: MessageUsedOutDialog) {
            // The title id comes from the RongIM kit's R class, so the dialog_msg_used_out layout
            // must use that id for the title view.
            val tvTitle = view.findViewById<TextView>(io.rong.imkit.R.id.tv_title)
            val tvItem1 = view.findViewById<TextView>(R.id.tv_item_1)
            val tvItem2 = view.findViewById<TextView>(R.id.tv_item_2)
            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
            tvTitle.text = params.titleText
            tvItem1.text = params.item1Text
            tvItem2.text = params.item2Text
            tvItem1.setThrottleClickListener {
                // The dialog is dismissed before the callback runs. A null callback just closes
                // it.
                dialog.dismiss()
                params.callback?.onItemOneClick()
            }
            tvItem2.setThrottleClickListener {
                dialog.dismiss()
                params.callback?.onItemTwoClick()
            }
            tvCancel.setThrottleClickListener {
                // Cancel invokes no callback.
                analyticsReport("PopVipCancelCli")
                dialog.dismiss()
            }


        }
    }

    /**
     * A mutable holder that Builder fills. context is lateinit and is set in the Builder's init
     * before any use.
     */
    class Params {
        lateinit var context: Context
        var callback: ActionCallback? = null
        var item1Text: String? = null
        var item2Text: String? = null
        var titleText: String? = null
        var cancelable = true
        var canceledOnTouchOutside = true
    }

    interface ActionCallback {
        fun onItemOneClick()
        fun onItemTwoClick()
    }

    override fun show() {
        super.show()

    }
}
