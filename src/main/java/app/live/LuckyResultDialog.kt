/*
 * Shows the outcome of a lucky gift: a diamond count above zero shows the amount with a buy-gifts
 * prompt, zero or less shows a sorry message, and in both cases a Lottie animation chosen from the
 * count plays. Builder stores the count in Params and create() builds the full-width window and
 * content. While shown, the dialog is registered on the default EventBus so a LiveEndEvent closes
 * it, and dismiss unregisters it.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.utils.JsonAnimHelper
import kotlinx.android.synthetic.main.dialog_live_lucky_result.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 幸运送礼结果Dialog
 */
class LuckyResultDialog : Dialog {
    private constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    class Params {
        lateinit var context: Context
        val cancelable = true
        var canceledOnTouchOutside = true
        var diamondCount = 0
    }

    class Builder(context: Context) {
        private val params: Params = Params()

        init {
            params.context = context
        }

        fun setDiamondCount(count: Int?) = apply {
            // A null count is stored as 0, which create treats as no reward.
            params.diamondCount = count ?: 0
        }

        fun show() {
            create().show()
        }

        fun create(): LuckyResultDialog {
            // cancelable is a constant true, so the NoTitle_Dialog theme is always used.
            val theme = if (params.cancelable) {
                R.style.Theme_Light_NoTitle_Dialog
            } else {
                R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }
            val dialog = LuckyResultDialog(params.context, theme)
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val lp: WindowManager.LayoutParams = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = lp
            }

            val contentView = LayoutInflater.from(params.context).inflate(R.layout.dialog_live_lucky_result, null)

            // Both the close button and the container dismiss, which also unregisters from
            // EventBus.
            contentView.close.setOnClickListener { dialog.dismiss() }
            contentView.container.setOnClickListener { dialog.dismiss() }
            contentView.run {
                // Example: a count of 50 shows "50" next to the diamond title; 0 or -1 hides both
                // diamond views and shows sorryTitle instead.
                if (params.diamondCount <= 0) {
                    info.setText(R.string.sorry_that_you_did_not_get_the_red_envelope)
                    diamondTitle.visibility = View.GONE
                    diamondValue.visibility = View.GONE
                    sorryTitle.visibility = View.VISIBLE
                } else {
                    info.setText(R.string.go_to_buy_gifts)
                    diamondTitle.visibility = View.VISIBLE
                    diamondValue.visibility = View.VISIBLE
                    diamondValue.text = params.diamondCount.toString()
                    sorryTitle.visibility = View.GONE
                }
                animResult.setFailureListener(Injection.silentlyLottieFailureListener)
                // The same count that chose the text also picks the animation URL through
                // JsonAnimHelper.
                animResult.setAnimationFromUrl(JsonAnimHelper.getAnimationUrl(params.diamondCount))
                
                animResult.playAnimation()
            }
            dialog.setContentView(contentView)
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
            // Cancelability follows canceledOnTouchOutside, which is true by default.
            dialog.setCancelable(params.canceledOnTouchOutside)
            return dialog
        }
    }

    override fun show() {
        super.show()
        // Registration happens on show rather than in create, so only a dialog on screen reacts to
        // LiveEndEvent.
        EventBus.getDefault().register(this)
    }

    override fun dismiss() {
        super.dismiss()
        // Taps, the back key and LiveEndEvent all end here, so each of them unregisters the
        // dialog.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("unused") event: LiveEndEvent) {
        dismiss()
    }
}
