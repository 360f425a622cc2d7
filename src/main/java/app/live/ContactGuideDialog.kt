/*
 * A dialog pinned to the top of the screen at full height, with no interaction except a click on
 * tvOk, which dismisses it. Its layout, style, height and gravity reach BaseRxDialogFragment
 * through the overridden getters. When it starts, the window behind it is dimmed.
 */
package app.live

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.velmenia.live.R
import kotlinx.android.synthetic.main.contact_guide_dialog.*

/**
 * Contact guide dialog shown at the top of the screen without a title; the OK button closes it.
 */
class ContactGuideDialog : BaseRxDialogFragment() {
    override fun initViews(view: View) {
        tvOk.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window are both nullable, so the dim setup is skipped rather than
        // failing when either is missing.
        val dialog = dialog ?: return
        val win = dialog.window

        win?.apply {
            attributes.apply {
                // 0.8 is a strong dim, and the value takes effect only together with
                // FLAG_DIM_BEHIND, which is added next.
                dimAmount = 0.8f
            }
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }


    override fun getLayoutRes(): Int = R.layout.contact_guide_dialog

    override fun getStyleRes(): Int {
        return R.style.NormalDialog
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }


    override fun getGravity(): Int {
        return Gravity.TOP
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
