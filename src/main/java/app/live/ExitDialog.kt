/*
 * Shows a centered, full-width dialog with a continue button and a cancel button. onCreateView
 * styles the dialog window, and only then does the base class build the view from getLayoutId.
 * onViewCreated then wires the two buttons. Continue only dismisses the dialog. Cancel only calls
 * the callback set by the host and leaves dismissing to it.
 */
package app.live

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velmenia.live.R

class ExitDialog : BaseDialogFragment3() {

    /**
     * The host must set this before the user taps cancel; while it is null, a cancel tap does
     * nothing.
     */
    var callback:ExitCallback? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       // The transparent background and zero decor padding let the layout itself fill the full
       // width, with height following its content.
       dialog?.window?.apply {
           setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN)
           setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
           setGravity(Gravity.CENTER)
           decorView.setPadding(0, 0, 0, 0)
           attributes = attributes.apply {
               width = WindowManager.LayoutParams.MATCH_PARENT
               height = WindowManager.LayoutParams.WRAP_CONTENT
           }
       }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId() = R.layout.fragment_exit_dynamic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_continue).setOnClickListener {
            // Taps that ClickGuard reports as fast are ignored, so a double tap acts once.
            if (ClickGuard.isFastClick()) return@setOnClickListener
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The same fast-click guard applies here, so a quick double tap calls cancel only
            // once.
            if (ClickGuard.isFastClick()) return@setOnClickListener
            callback?.cancel()
        }
    }

    override fun initView() {

    }

    interface ExitCallback {
        fun cancel()
    }

}
