/*
 * Bottom-anchored dialog whose two text buttons forward their clicks to an optional Listener; when
 * no listener is set, taps do nothing.
 */
package app.live

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.velmenia.live.R

class UnfollowDialog : BaseRxDialogFragment() {

    /**
     * Read on each click rather than captured, so the host may set or replace it at any time
     * before the user taps.
     */
    var listener: Listener? = null

    override fun getLayoutRes() = R.layout.bottom_dialog
    override fun getStyleRes() = R.style.NormalDialog
    override fun getGravity() = Gravity.BOTTOM

    override fun initViews(view: View) {
        requireView().findViewById<TextView>(R.id.tv_unfollow).setOnClickListener { listener?.unfollow() }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { listener?.cancel() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface Listener {
        fun unfollow()
        fun cancel()
    }
}
