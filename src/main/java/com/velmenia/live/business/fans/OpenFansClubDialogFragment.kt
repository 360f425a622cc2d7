/*
 * Shows a prompt with a link to the fans club introduction and a button that passes the room
 * number on to PostFansDialogFragment. The room number comes from the bundle built by newInstance,
 * and it is read lazily the first time a click needs it.
 */
package com.velmenia.live.business.fans

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_open_fans_club.*

class OpenFansClubDialogFragment : PureBaseDialogFragment() {
    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    // This uses the same "extra_room_no" key as the other fans dialogs. If the arguments are
    // missing, the !! throws when the value is first read.
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    companion object {
        fun newInstance(roomNo: Int) = OpenFansClubDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("extra_room_no", roomNo)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_fans_club, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the click lambdas that capture this fragment.
        open_fans.setOnClickListener(null)
        question.setOnClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        initialViews()
    }

    fun initialViews() {
        question.setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }

        open_fans.setThrottleClickListener {
            (activity?.supportFragmentManager)?.let {
                PostFansDialogFragment.newInstance(roomNo).show(it)
            }
            dismissAllowingStateLoss()

        }
    }
}
