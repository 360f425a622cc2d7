/*
 * A dialog that shows a loading image whose drawable animates only while the dialog is visible.
 * Builder.create assembles it: it picks the theme, sizes the window to wrap its content, inflates
 * dialog_simple_loading, stores that layout's loading ImageView in a LoadingParams and hands the
 * object to the dialog. show and dismiss then read the same params to start and stop the
 * animation.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import com.velmenia.live.R

/**
 * the dialog to show loading status.
 */
class SimpleLoadingDialog constructor(context: Context, theme: Int) : Dialog(context, theme) {

    /**
     * This stays null for dialogs made with the constructor rather than Builder.create; show and
     * dismiss then skip the animation.
     */
    private var params: LoadingParams? = null


    override fun show() {
        super.show()

        val loadingDrawable = params?.loadingView?.drawable

        if (loadingDrawable is Animatable) {
            loadingDrawable.start()
        }
    }

    override fun dismiss() {
        super.dismiss()

        val loadingDrawable = params?.loadingView?.drawable

        if (loadingDrawable is Animatable) {
            loadingDrawable.stop()
        }
    }

    class Builder constructor(context: Context) {

        private val params = LoadingParams()

        init {
            params.mContext = context
        }

        fun setCancelable(cancelable: Boolean): Builder {
            params.isCancelable = cancelable

            return this
        }

        fun create(): SimpleLoadingDialog {
            // hasTitle is a constant false, so the no-shadow theme is the one picked.
            val themeId = if (params.hasTitle) R.style.Theme_Light_NoTitle_Dialog
            else R.style.Theme_Light_NoTitle_NoShadow_Dialog

            val dialog = SimpleLoadingDialog(params.mContext, themeId)

            dialog.window?.let {
                it.attributes = it.attributes.apply {
                    width = WindowManager.LayoutParams.WRAP_CONTENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }

            val view = LayoutInflater.from(params.mContext).inflate(R.layout.dialog_simple_loading, null)

            params.loadingView = view.findViewById(R.id.loading)

            dialog.params = params

            dialog.setContentView(view)

            // A single flag governs both outside taps and the back key, and it defaults to true.
            dialog.setCanceledOnTouchOutside(params.isCancelable)

            dialog.setCancelable(params.isCancelable)

            return dialog
        }
    }

    class LoadingParams {
        /**
         * Set inside create before the params reach the dialog, so show and dismiss can read it.
         */
        lateinit var loadingView: ImageView

        val hasTitle: Boolean = false

        lateinit var mContext: Context

        var isCancelable: Boolean = true
    }
}
