/*
 * A dialog fragment that shows a title, content, an optional image and up to two buttons. Its
 * fields are filled through setters or directly before the dialog is shown, then applied to the
 * views once in bindViews, which onViewCreated calls. Each button appears only when its callback
 * is set, and its isLight flag picks the background and text colour. When only one button has a
 * callback, the other is hidden and the remaining one is widened to 184 dp. Button clicks only run
 * their callback; only the close icon dismisses the dialog.
 */
package app.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.core.utils.getScaledDrawable
import kotlinx.android.synthetic.main.frist_charge_dialog_layout.*

class FirstChargeDialog : BaseDialogFragment3() {

    // When null, bindViews hides the positive button and widens the negative one.
    @JvmField
    internal var positiveCallback: ReturnCallback<Unit>? = null

    // Applied to the dialog in bindViews; the default false keeps the dialog open on outside
    // touches.
    @JvmField
    internal var cancelableOnTouchOutside: Boolean = false

    @JvmField
    internal var positiveText: String? = null

    @JvmField
    internal var negativeCallback: ReturnCallback<Unit>? = null

    @JvmField
    internal var title: CharSequence? = null

    @JvmField
    internal var negativeText: String? = null

    // Set to !isLight by setNegativeButton. True gives yellow text on the false_bg drawable; false
    // gives white text on the true_bg drawable.
    @JvmField
    internal var negativeTextColorDefault: Boolean = true

    @JvmField
    internal var showCloseButton: Boolean = false

    @JvmField
    internal var content: CharSequence? = null

    @JvmField
    internal var positiveTextColorDefault: Boolean = true

    // When non-null, the image view is made visible and loaded with the VIP placeholder shown
    // until the image arrives.
    @JvmField
    internal var imageUrl: String? = null

    fun setContent(content: CharSequence?) {
        this.content = content
    }

    // The style must be set in onCreate, before the dialog and its view are created, for
    // STYLE_NO_TITLE to take effect.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialog2)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frist_charge_dialog_layout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    // Reads every field once, so values changed after onViewCreated never reach the views unless
    // this runs again.
    private fun bindViews() {
        // dialog can be null when the fragment is not shown as a dialog, so the safe call skips
        // the setting in that case.
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)

        imClose.apply {
            visibility = if (showCloseButton) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }

        // A null title leaves tvTitle as the layout defines it; only a non-null title makes it
        // visible. Content and image follow the same rule.
        title?.let { text ->
            tvTitle?.visibility = View.VISIBLE
            tvTitle?.text = text
        }

        content?.let { text ->
            tvContent?.visibility = View.VISIBLE
            tvContent?.text = text
        }

        imageUrl?.let { text ->
            ivSend?.visibility = View.VISIBLE
            GlideImageLoader.loadImage(text, ivSend, R.mipmap.im_vip_placeholder)
        }


        // The button is styled and wired only when its callback exists; its text may still be null
        // if negativeText was never set.
        negativeCallback?.let { callback ->
            tvNegative.apply {
                text = negativeText
                background = getScaledDrawable(if (negativeTextColorDefault) R.drawable.wallet_commen_dialog_false_bg else R.drawable.wallet_commen_dialog_true_bg)
                setTextColor(if (negativeTextColorDefault) getResColor(R.color.dialog_button_yellow) else getResColor(
                    R.color.white
                ))
                setOnClickListener(NegativeClickListener(callback, this@FirstChargeDialog))
            }
        }

        positiveCallback?.let { callback ->
            tvPositive.apply {
                text = positiveText
                background = getScaledDrawable(if (positiveTextColorDefault) R.drawable.wallet_commen_dialog_false_bg else R.drawable.wallet_commen_dialog_true_bg)
                setTextColor(if (positiveTextColorDefault) getResColor(R.color.dialog_button_yellow) else getResColor(
                    R.color.white
                ))
                setOnClickListener(PositiveClickListener(callback, this@FirstChargeDialog))
            }
        }

        // If both callbacks are null, both checks run and both buttons end up hidden.
        if (negativeCallback == null) {
            tvNegative.visibility = View.GONE
            tvPositive.apply {
                layoutParams.width = dp2px(184)
            }
        }
        if (positiveCallback == null) {
            tvPositive.apply {
                visibility = View.GONE
            }
            tvNegative.layoutParams.width = dp2px(184)
        }
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
    }

    // For example, isLight = true stores negativeTextColorDefault = false, so the button gets
    // white text on the true_bg drawable. Calling this again replaces the earlier text and
    // callback.
    fun setNegativeButton(key: String, isLight: Boolean, callback: ReturnCallback<Unit>) {
        negativeText = key
        negativeTextColorDefault = !isLight
        negativeCallback = callback
    }

    fun setPositiveButton(key: String, isLight: Boolean, callback: ReturnCallback<Unit>) {
        positiveText = key
        positiveTextColorDefault = !isLight
        positiveCallback = callback
    }

    // Kotlin callers pass lambdas; they are wrapped in the same callback type.
    fun setNegativeButton(key: String, isLight: Boolean, callback: () -> Unit) =
        setNegativeButton(key, isLight, object : ReturnCallback<Unit> { override fun invoke() = callback() })

    fun setPositiveButton(key: String, isLight: Boolean, callback: () -> Unit) =
        setPositiveButton(key, isLight, object : ReturnCallback<Unit> { override fun invoke() = callback() })


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Runs only the callback; the dialog stays open unless the callback closes it.
    private class NegativeClickListener(
        private val callback: ReturnCallback<Unit>,
        @Suppress("UNUSED_PARAMETER") dialog: FirstChargeDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            callback.invoke()
        }
    }

    private class PositiveClickListener(
        private val callback: ReturnCallback<Unit>,
        @Suppress("UNUSED_PARAMETER") dialog: FirstChargeDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            callback.invoke()
        }
    }


    companion object {
        /**
         * Returns a dialog with default fields; setters must be called before it is shown.
         */
        fun newInstance(): FirstChargeDialog = FirstChargeDialog()
    }

}
