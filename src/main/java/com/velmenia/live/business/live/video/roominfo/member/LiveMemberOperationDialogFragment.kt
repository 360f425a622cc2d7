/*
 * Shows a dimmed dialog of actions on one room member: report, mute, kick, and set or cancel
 * admin. It is set up by four ints that newInstance stores in its arguments. The three view models
 * are taken at activity scope, so their state outlives the dialog. The dialog observes
 * memberDetail; each emission that holds this member goes to bindMember, which stores it and shows
 * or hides buttons by the viewer's role. Click handlers call view model actions, and most then
 * dismiss; kick first goes through a ThemedDialog whose callback passes a blocked flag into kick.
 */
package com.velmenia.live.business.live.video.roominfo.member

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import app.live.ThemedDialog
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.MemberDetailBean
import com.velmenia.live.ui.PureBaseDialogFragment

/**
 * Live room member management dialog.
 * @see LiveMemberDetailViewModel
 */
class LiveMemberOperationDialogFragment : PureBaseDialogFragment() {

    /**
     * Scoped to the activity, so any fragment of that activity asking the same way gets this
     * instance. It supplies member detail and carries out every member action.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberDetailViewModel::class.java)
    }

    private val memberViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java)
    }

    val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * These lazy reads assert that arguments exist, so the fragment must be built with
     * newInstance. A key that is missing reads as 0 through Bundle.getInt.
     */
    private val roomNo by lazy { arguments!!.getInt(EXTRA_ROOM_NO) }

    val roomOwnerId by lazy { arguments!!.getInt(EXTRA_ROOM_OWNER_ID) }

    val roomSelfIdentity by lazy { arguments!!.getInt(EXTRA_ROOM_SELF_IDENTITY) }

    private val memberId by lazy { arguments!!.getInt(EXTRA_MEMBER_ID) }

    /**
     * Null until the first memberDetail emission that contains this member, so a set-admin click
     * before then does nothing.
     */
    private var member: MemberDetailBean? = null

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_operation_dialog, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }

        //Report user
        requireView().findViewById<TextView>(R.id.report).setOnClickListener {
            // Report is the only action that leaves the dialog open.
            viewModel.reportMember(roomNo, memberId, "1")
        }

        //Mute user
        requireView().findViewById<TextView>(R.id.mute).setThrottleClickListener {
            analyticsReport("MuteCli")
            viewModel.muteMember(roomNo, memberId)
            dismissAllowingStateLoss()
        }

        //Kick user
        requireView().findViewById<TextView>(R.id.kick).setThrottleClickListener {
            analyticsReport("KickOutCli")
            // The ThemedDialog's callback hands a Boolean to kick, which also blocks the member
            // when it is true.
            ThemedDialog.DialogBuilder(it.context).apply {
                withCallback(this@LiveMemberOperationDialogFragment::kick)
            }.show()
        }

        //Set or cancel admin
        requireView().findViewById<TextView>(R.id.setAdmin).setThrottleClickListener {
            analyticsReport("SetAdminCli")
            // Member identity 3 means admin and 0 to 2 a plain member (the room item's scale). Any
            // other value makes the click do nothing.
            member?.let { member ->
                if (member.identity == 3) {//Already admin, cancel it
                    viewModel.removeAdmin(   roomNo, memberId)
                    dismissAllowingStateLoss()

                } else if (member.identity < 3) {//Set this member as admin
                    // Promotion asks for confirmation first, while removing admin at the branch
                    // above happens at once.
                    AlertDialog.Builder(it.context).apply {
                        setMessage(getString(R.string.set_admin_tip))
                        setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                            viewModel.setAdmin(roomNo, memberId)
                            dismissAllowingStateLoss()
                        })
                        // The negative button just closes the alert and leaves the member dialog
                        // open.
                        setNegativeButton(getString(R.string.cancel), NoOpClickListener)
                    }.show()
                }
            }
        }


        // The map holds details keyed by memberKey(roomNo, memberId). Emissions without this key
        // are ignored, and each one that has it rebinds the buttons.
        viewModel.memberDetail.observe(this, Observer { members ->
            members[viewModel.memberKey(roomNo, memberId)]?.let {
                bindMember(it)
            }
        })
    }

    /**
     * roomSelfIdentity is the viewer's role on the room item's scale: 0 to 2 audience, 3 admin,
     * 4 host. Any other value leaves every button as the layout defines it.
     */
    private fun bindMember(member: MemberDetailBean) {
        // Kept so the set-admin click reads the identity from the latest emission.
        this.member = member

        // Example: with roomSelfIdentity 2, only Report is visible.
        if (roomSelfIdentity < 3) {//Audience

            requireView().findViewById<TextView>(R.id.report).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mute).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.kick).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.setAdmin).visibility = View.GONE

        } else if (roomSelfIdentity == 3) {//Admin
            requireView().findViewById<TextView>(R.id.report).visibility = View.VISIBLE
            // An admin viewing the room owner sees only Report, since set-admin is hidden below as
            // well.
            if (memberId == roomOwnerId) {
                requireView().findViewById<TextView>(R.id.mute).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.kick).visibility = View.GONE
            } else {//Not the room owner
                requireView().findViewById<TextView>(R.id.mute).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.kick).visibility = View.VISIBLE
                // Only isShutUp == 1 disables mute; any other value leaves the button's enabled
                // state and color untouched.
                if (member.isShutUp == 1) {//muted user
                    requireView().findViewById<TextView>(R.id.mute).setTextColor(parseColor("#66333333"))
                    requireView().findViewById<TextView>(R.id.mute).isEnabled = false
                }

            }

            requireView().findViewById<TextView>(R.id.setAdmin).visibility = View.GONE

        } else if (roomSelfIdentity == 4) {//Host
            // The host gets mute and kick even when viewing the room owner, since no owner check
            // is made here.
            requireView().findViewById<TextView>(R.id.report).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mute).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.kick).visibility = View.VISIBLE
            if (member.isShutUp == 1) {//Muted
                requireView().findViewById<TextView>(R.id.mute).setTextColor(parseColor("#66333333"))
                requireView().findViewById<TextView>(R.id.mute).isEnabled = false
            }
            if (member.identity == 3) {//Already admin, cancel it
                requireView().findViewById<TextView>(R.id.setAdmin).setText(R.string.cancel_admin)
                requireView().findViewById<TextView>(R.id.setAdmin).visibility = View.VISIBLE
            } else if (member.identity < 3) {//Set this member as admin
                requireView().findViewById<TextView>(R.id.setAdmin).setText(R.string.set_as_admin)
                requireView().findViewById<TextView>(R.id.setAdmin).visibility = View.VISIBLE
            } else {
                // Identities other than 0 to 3 can't be toggled, so the button is hidden.
                requireView().findViewById<TextView>(R.id.setAdmin).visibility = View.GONE
            }
        }
    }

    /**
     * If the fragment has no context, nothing happens and the dialog stays open. The block request
     * is sent before the kick, and the member list update and dismissal run only in
     * kickOutMember's completion lambda.
     */
    private fun kick(blocked: Boolean) {
        context?.let {

            if (blocked) {
                viewModel.blockMember(roomNo, memberId)
            }
            viewModel.kickOutMember(it, this@LiveMemberOperationDialogFragment, roomNo, memberId) {
                //Update member list
                memberViewModel.onTotalCountChanged(roomNo, memberId)

                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Makes the base dialog fragment use its dim style.
     */
    override fun useDimStyle(): Boolean {
        return true
    }

    override fun onDestroyView() {

        // Listeners are cleared before super.onDestroyView while the view still exists, so the
        // click lambdas no longer refer to this fragment.
        requireView().findViewById<TextView>(R.id.report).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.mute).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.kick).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.setAdmin).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener(null)

        super.onDestroyView()
    }

    companion object {

        private const val EXTRA_ROOM_NO = "extra_room_no"

        private const val EXTRA_ROOM_OWNER_ID = "extra_room_owner_id"

        private const val EXTRA_ROOM_SELF_IDENTITY = "extra_room_self_identity"

        private const val EXTRA_MEMBER_ID = "extra_member_id"


        /**
         * This is the only place the four arguments are written; the lazy properties above read
         * them back.
         */
        fun newInstance(roomNo: Int, roomOwnerId: Int, roomSelfIdentity: Int, memberId: Int) = LiveMemberOperationDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(EXTRA_ROOM_NO, roomNo)
                putInt(EXTRA_ROOM_OWNER_ID, roomOwnerId)
                putInt(EXTRA_ROOM_SELF_IDENTITY, roomSelfIdentity)
                putInt(EXTRA_MEMBER_ID, memberId)
            }
        }
    }
}
