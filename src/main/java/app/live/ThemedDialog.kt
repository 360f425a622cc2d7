/*
 * Builds and shows a confirm/cancel dialog with a checkbox. DialogBuilder collects settings in a
 * DialogState. build then picks a theme, sizes the window, inflates the layout and wires its
 * buttons through bindViews. Confirm passes the checkbox state to the callback before dismissing;
 * cancel only dismisses.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.velmenia.live.R

class ThemedDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Holds the builder settings and the bound views; the lateinit views are set only by
     * bindViews, so reading them earlier throws.
     */
    class DialogState {
        lateinit var context: Context
        var callback : ((Boolean) -> Unit) ? = null
        var cancelable : Boolean = true
        /**
         * A val fixed at true, so build always lets back and outside touches close the dialog.
         */
        val canDismiss : Boolean = true
        lateinit var cancelView: TextView
        lateinit var confirmView : TextView
        lateinit var checkBox : CheckBox
    }


    class DialogBuilder constructor(context: Context) {
        private val params: DialogState = DialogState()

        init {
            params.context = context
        }

        fun withCallback(callback: ((Boolean) -> Unit)?): DialogBuilder {
            params.callback = callback
            return this
        }

        fun show() {
            build().show()
        }

        fun build(): ThemedDialog {
            // The theme depends on cancelable, which defaults to true and is not changed by the
            // builder.
            val theme = if (params.cancelable) {
                R.style.Theme_Light_NoTitle_Dialog
            } else {
                R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = ThemedDialog(params.context, theme)
            // Density is rounded to an int: 2.75 becomes 3, giving 120 px of padding on each side.
            val density =
                (params.context.resources.displayMetrics.density + 0.5f).toInt()
            dialog.window?.run {
                decorView.setPadding(40 * density, 0, 40 * density, 0)
                val lp = attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes = lp
            }
            val view = LayoutInflater.from(params.context).inflate(R.layout.dialog_live_member_kick_out, null)
            bindViews(view, dialog)
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(params.canDismiss)
            dialog.setCancelable(params.canDismiss)
            return dialog
        }

        fun bindViews(view: View, dialog: ThemedDialog) {
            params.run {
                checkBox = view.findViewById(R.id.checkBox)
                cancelView = view.findViewById(R.id.cancel)
                confirmView = view.findViewById(R.id.confirm)
                // Cancel dismisses without calling the callback.
                cancelView.setOnClickListener(DismissListener(dialog))
                confirmView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The callback may be null; the dialog is dismissed either way.
                        callback?.invoke(params.checkBox.isChecked)
                        dialog.dismiss()
                    }

                })
            }
        }

        private class DismissListener(private val dialog: ThemedDialog) : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        }
    }
}
