/*
 * Shows a dialog of report reasons, with one centered text row for each entry that AppConfig
 * returns from getReportTypes. Tapping a row asks the activity-scoped LiveMemberDetailViewModel to
 * report, passing the room number, the room owner id and that row's value, and then closes the
 * dialog. Cancel only closes it. The room number and owner id come from arguments, so the dialog
 * should be built through newInstance. Click listeners on the rows and on cancel are cleared in
 * onDestroyView before the base teardown runs.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.live.AppConfig
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResColor
import com.velmenia.live.ui.PureBaseDialogFragment

class LiveMemberBroadcasterReportDialogFragment : PureBaseDialogFragment() {

    companion object Factory {
        fun newInstance(roomNo: Int, roomOwnerId: Int): LiveMemberBroadcasterReportDialogFragment {
            val fragment = LiveMemberBroadcasterReportDialogFragment()
            val arguments = Bundle()
            arguments.putInt("extra_room_no", roomNo)
            arguments.putInt("extra_room_owner_id", roomOwnerId)
            fragment.arguments = arguments
            return fragment
        }
    }


    /**
     * Scoped to the activity, so this view model outlives the dialog and is the same instance
     * anything else in that activity gets.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMemberDetailViewModel::class.java) }

    override fun useDimStyle() = true

    /**
     * Read on first use; getInt returns 0 for a missing key, so the !! throws only when arguments
     * itself is null.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomOwnerId by lazy { arguments?.getInt("extra_room_owner_id")!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_report_dialog, container, false)
    }

    /**
     * Listeners are detached while requireView still returns the view, which is why this runs
     * before super.onDestroyView.
     */
    override fun onDestroyView() {
        val menus = requireView().findViewById<LinearLayout>(R.id.menus)
        for (index in 0 until menus.childCount) {
            val child = menus.getChildAt(index)
            child.setOnClickListener(null)
        }
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        populateMenus()
    }

    // One menu entry per report reason from the app config
    private fun populateMenus() {
        // Rows are cleared first so a repeated call doesn't add duplicate entries; a null
        // report-type list leaves the menu empty.
        requireView().findViewById<LinearLayout>(R.id.menus).removeAllViewsInLayout()
        AppConfig.getInstance().getReportTypes()?.forEach {
            // A missing description or value becomes an empty string, so the row still shows,
            // either with blank text or sending an empty value.
            requireView().findViewById<LinearLayout>(R.id.menus).addView(
                    createMenuItem(requireView().findViewById<LinearLayout>(R.id.menus).context, it.description ?: "", it.value ?: ""))
        }
    }

    private fun createMenuItem(context: Context, text: String, value: String): TextView {
        return TextView(context).apply {
            // -1 and -2 equal the framework's MATCH_PARENT and WRAP_CONTENT, so each row spans the
            // full width and is only as tall as its text.
            layoutParams = LayoutParamsFactory.linearParams(-1, -2)
            val padding = dp2px(12)
            setPadding(padding, padding, padding, padding)
            setTextColor(getResColor(R.color.black))
            gravity = Gravity.CENTER
            setText(text)
            textSize = 15f
            setOnClickListener {
                // Each listener captures its own row's value, so every row reports only its own
                // reason.
                viewModel.reportMember(roomNo, roomOwnerId, value)
                dismissAllowingStateLoss()
            }
        }
    }
}
