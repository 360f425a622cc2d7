/*
 * Plays a Lottie animation, loaded from the URL TreasureBoxHelper gives for a result index, inside
 * a dialog that closes itself when the animation ends. Builder gathers the context and index into
 * Params; create() styles the window, inflates the view and starts playback, then hands Params to
 * the dialog so show() can attach the end listener and dismiss() can detach it and stop playback.
 */
package app.live

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection

class LuckyOpenBoxDialog : Dialog {
    private var params: Params? = null

    private constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Params {
        lateinit var context: Context
        lateinit var animView: LottieAnimationView
        var resultIndex: Int? = null
        val cancelable = true
        var canceledOnTouchOutside = true
    }

    class Builder(context: Context) {
        private val params: Params = Params()

        init {
            params.context = context
        }

        fun setResultIndex(index: Int): Builder {
            this.params.resultIndex = index
            return this
        }

        fun show() {
            create().show()
        }

        fun create(): LuckyOpenBoxDialog {
            // cancelable is a constant true, so create always takes the NoTitle_Dialog theme.
            val theme = if (params.cancelable) {
                R.style.Theme_Light_NoTitle_Dialog
            } else {
                R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = LuckyOpenBoxDialog(params.context, theme)
            
            // Density rounded to a whole number, e.g. 2.75 + 0.5 = 3.25 truncates to 3, making the
            // 40-unit side padding 120 px.
            val density = (params.context.resources.displayMetrics.density + 0.5f).toInt()
            val window = dialog.window
            if (window != null) {
                val marginOffset = density * 40
                window.decorView.setPadding(marginOffset, 0, marginOffset, 0)
                val lp: WindowManager.LayoutParams = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }

            val contentView = LayoutInflater.from(params.context).inflate(R.layout.dialog_task_open_box_anim, null)
            
            params.animView = contentView.findViewById(R.id.animView)
            // Index 0 is used when setResultIndex was never called.
            val index = params.resultIndex ?: 0
            val url = TreasureBoxHelper.getBoxPath(index)

            params.animView.setFailureListener(Injection.silentlyLottieFailureListener)
            params.animView.setAnimationFromUrl(url)
            params.animView.playAnimation()

            dialog.setContentView(contentView)
            dialog.params = params
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }
    }

    override fun show() {
        super.show()
        // Attached after the window is shown; when playback finishes the dialog dismisses itself.
        this.params?.animView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                this@LuckyOpenBoxDialog.dismiss()
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        // Listeners are detached before playback is cancelled, so the end listener added in show
        // cannot call dismiss again.
        this.params?.animView?.removeAllAnimatorListeners()
        this.params?.animView?.cancelAnimation()
    }
}
