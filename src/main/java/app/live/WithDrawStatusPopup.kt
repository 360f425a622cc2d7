/*
 * Builds a white vertical list of six text rows inside a focusable, wrap-content popup, one row
 * per label. Each row forwards its tap to a single listener that can be set.
 */
package app.live

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px

/**
 * Drop-down list of the withdrawal statuses to filter by. A tap passes the status code ("0" all,
 * "1" auditing, "2" paying, "3" paid, "4" exchanged, "5" rejected) to the listener and closes the
 * popup.
 */
class WithDrawStatusPopup(activity: Activity) : PopupWindow(
    LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {

    interface OnStatusSelectedListener {
        fun onStatusSelected(state: String?)
    }

    private var listener: OnStatusSelectedListener? = null

    init {
        // contentView is the LinearLayout handed to the PopupWindow constructor.
        val list = contentView as LinearLayout
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        val labels = intArrayOf(
            R.string.all, R.string.auditing, R.string.paying, R.string.paid,
            R.string.exchange_reward_successfully, R.string.rejected
        )
        // Each label's index is its status code, so the order of the labels fixes the codes. The
        // fifth label, exchanged, sends "4".
        labels.forEachIndexed { code, label ->
            list.addView(TextView(activity).apply {
                setText(label)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(16), dp2px(10), dp2px(16), dp2px(10))
                // The listener is read at tap time, so one set after construction still gets the
                // tap. With none set, a tap only closes the popup.
                setOnClickListener {
                    listener?.onStatusSelected(code.toString())
                    dismiss()
                }
            })
        }
        // With this background and isOutsideTouchable, a touch outside the popup closes it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    fun setOnStatusSelectedListener(listener: OnStatusSelectedListener?) {
        this.listener = listener
    }
}
