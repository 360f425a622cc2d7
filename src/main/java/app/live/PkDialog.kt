/*
 * Builds a bottom-anchored, full-width PK menu dialog; the constructor is private, so only the
 * builder creates it. PkDialogBuilder stores the context and an optional PkMenuListener in
 * PkDialogParams. build then inflates the layout, wires the three menu rows and applies the cancel
 * settings. Each row dismisses the dialog before calling its matching listener method.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmenia.live.R

class PkDialog : Dialog {

    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class PkDialogBuilder(context: Context) {

        // The context is set here, so it is initialised before build reads it.
        private val params = PkDialogParams().also {
            it.context = context
        }

        fun show() {
            build().show()
        }

        fun setListener(callback: PkMenuListener): PkDialogBuilder {
            params.run {
                listener = callback
            }
            return this
        }

        /**
         *  build后需要手动show
         */
        fun build(): PkDialog {
            // The theme follows canceledOnTouchOutside, which defaults to false and so selects the
            // NoShadow theme.
            val theme = if (params.canceledOnTouchOutside) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog

            val dialog = PkDialog(params.context, theme)
            // Applied only when the dialog has a window. Zero decor padding with MATCH_PARENT
            // width lets the content span the screen at the bottom.
            dialog.window?.let {
                it.setWindowAnimations(R.style.Animation_Bottom_Rising)
                it.decorView.setPadding(0, 0, 0, 0)
                it.attributes = it.attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                it.setGravity(Gravity.BOTTOM)
            }
            val contentView: View = LayoutInflater.from(params.context).inflate(R.layout.dialog_live_pk, null)

            bindClickListeners(contentView, dialog)
            dialog.run {
                setContentView(contentView)
                // Touch-outside cancelling reads cancelable, not canceledOnTouchOutside, so with
                // the defaults both back press and outside taps cancel.
                setCanceledOnTouchOutside(params.cancelable)
                setCancelable(params.cancelable)
            }
            return dialog
        }

        private fun bindClickListeners(contentView: View, dialog: PkDialog) {
            contentView.run {
                findViewById<View>(R.id.menuNormal).setOnClickListener {
                    // The dialog is dismissed before the listener runs; with no listener set, a
                    // tap only closes it.
                    dialog.dismiss()
                    params.run {
                        listener?.onMenuClick()
                    }
                }

                findViewById<View>(R.id.history).setOnClickListener {
                    dialog.dismiss()
                    params.run {
                        listener?.onHistoryClick()
                    }
                }

                findViewById<View>(R.id.menuRandom).setOnClickListener {
                    dialog.dismiss()
                    params.run {
                        listener?.onRandomClick()
                    }
                }
            }
        }
    }

    /**
     *  弹窗参数
     */
    class PkDialogParams {

        /**
         *  上下文context
         */
        internal lateinit var context: Context

        /**
         * dialog是否可点击外部取消，默认false
         */
        internal var canceledOnTouchOutside = false

        /**
         * dialog是否可按返回键取消，默认true
         */
        internal var cancelable = true

        /**
         * regular pk listener
         */
        internal var listener: PkMenuListener? = null

    }

    interface PkMenuListener {
        fun onMenuClick()

        fun onHistoryClick()

        fun onRandomClick()
    }
}
