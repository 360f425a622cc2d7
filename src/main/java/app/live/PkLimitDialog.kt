/*
 * Shows a dialog when a PK reaches its maximum amount. Builder collects the context and an
 * optional Callback into Params, and create() styles a full-width window anchored to the bottom
 * with a rising animation, then wires two buttons. Cancel dismisses and then notifies the
 * Callback; confirm dismisses and opens PkTipDialog.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.velmenia.live.R
import kotlinx.android.synthetic.main.dialog_live_pk_limit.view.*

/**
 * PK达到最大金额Dialog
 */
class PkLimitDialog : Dialog {
    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    interface Callback {
        fun onAction()
    }

    class Params {
        lateinit var context: Context
        var cancelable = true
        /**
         * Only picks the theme in create; cancelable drives both the touch-outside and back-key
         * behavior.
         */
        var canceledOnTouchOutside = false
        var callback: Callback? = null
    }

    class Builder(context: Context) {
        private val params: Params = Params()

        init {
            params.context = context
        }

        fun setCallback(callback: Callback) = apply {
            params.callback = callback
        }

        fun show() {
            create().show()
        }

        fun create(): PkLimitDialog {
            // canceledOnTouchOutside is false unless changed, so the NoShadow theme is the
            // default.
            val theme = if (params.canceledOnTouchOutside) {
                R.style.Theme_Light_NoTitle_Dialog
            } else {
                R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = PkLimitDialog(params.context, theme)
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.Animation_Bottom_Rising)
                window.decorView.setPadding(0, 0, 0, 0)
                val lp: WindowManager.LayoutParams = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = lp
                window.setGravity(Gravity.BOTTOM)
            }

            val contentView = LayoutInflater.from(params.context).inflate(R.layout.dialog_live_pk_limit, null)
            bindButtons(contentView, dialog)

            dialog.setContentView(contentView)
            // Both settings come from cancelable, true by default, so a tap outside or the back
            // key closes the dialog.
            dialog.setCanceledOnTouchOutside(params.cancelable)
            dialog.setCancelable(params.cancelable)
            return dialog
        }

        private fun bindButtons(contentView: View, dialog: PkLimitDialog) {
            contentView.run {
                cancel.setOnClickListener {
                    dialog.dismiss()
                    // The callback runs after dismiss and only for cancel; a null callback is
                    // skipped.
                    params.callback?.onAction()
                }
                confirm.setOnClickListener {
                    dialog.dismiss()
                    // Confirm opens PkTipDialog with the stored context and does not call the
                    // callback.
                    PkTipDialog.Builder(params.context)
                            .show()
                }
            }
        }
    }
}
