/*
 * Shows a centered, dimmed reminder whose confirm button closes it and opens
 * OpenFansClubDialogFragment for the same room number. The room number is read lazily from the
 * bundle built by newInstance.
 */
package com.velmenia.live.business.fans

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_open_fans_remind.*

class OpenFansRemindDIalogFragment : PureBaseDialogFragment() {
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    companion object {
        fun newInstance(roomNo: Int) = OpenFansRemindDIalogFragment().apply {
            arguments = Bundle().apply {
                putInt("extra_room_no", roomNo)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_fans_remind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_sure.setThrottleClickListener {
            // When the fragment has no activity, the click does nothing and the dialog stays open.
            activity?.let {
                dismissAllowingStateLoss()
                // The activity's fragment manager is used because this dialog is already being
                // dismissed.
                OpenFansClubDialogFragment.newInstance(roomNo).show(it.supportFragmentManager)
            }
        }
    }

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        // Centers the dialog window, on top of the base class's window style.
        win.setGravity(Gravity.CENTER)
    }

    // Returns true to the base class's dim option.
    override fun useDimStyle() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
