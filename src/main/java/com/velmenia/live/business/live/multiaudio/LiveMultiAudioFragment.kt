/*
 * Builds a four-column grid with one cell per seat from the seat list that LiveMultiAudioViewModel
 * holds for roomNo, and rebuilds it whenever that map changes. Three activity-scoped view models
 * are shared with the other pages: LiveViewModel tells which page is current,
 * LiveMultiAudioViewModel holds the seats and runs the seat requests, and
 * LiveMultiAudioRoomViewModel holds the room info. A tap passes the taken seats to SeatMenuHelper,
 * and onSeatAction routes the picked action string to a request or a dialog. The grid is held only
 * between onCreateView and onDestroyView.
 */
package com.velmenia.live.business.live.multiaudio

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DelayedLoadFragment
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.multiaudio.backpack.LiveAudioBackpackDialogFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.LiveMultiAudioRoomInfo
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

/**
 * The seats of a multi-audio room: one cell per mic seat with the nickname of who sits there.
 * Seats are loaded when this page (position) becomes the current one and follow
 * LiveMultiAudioViewModel.roomSeatInfos for roomNo. A tap shows the actions SeatMenuHelper offers
 * for that seat and the tapping member's identity.
 */
class LiveMultiAudioFragment : DelayedLoadFragment() {

    companion object {
        /**
         * position must equal the value LiveViewModel.currentPosition posts for this page, or the
         * page stays hidden.
         */
        fun newInstance(position: Int, roomNo: Int, role: Int): LiveMultiAudioFragment {
            return LiveMultiAudioFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_role", role)
                }
            }
        }
    }

    /**
     * Throws if the fragment has no arguments; a missing key reads as 0.
     */
    private val selfPosition by lazy { arguments!!.getInt("position") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    /**
     * Scoped to the activity, so every page shares these instances and their LiveData.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val multiAudioViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioViewModel::class.java)
    }

    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }

    /**
     * Null before onCreateView and after onDestroyView; bindSeats does nothing while it is null.
     */
    private var seats: GridLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val grid = GridLayout(inflater.context).apply { columnCount = 4 }
        seats = grid
        return grid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the entry for this page's roomNo is bound; a missing map or entry leaves the
        // current cells as they are.
        multiAudioViewModel.roomSeatInfos.observe(viewLifecycleOwner, Observer { map ->
            map?.get(roomNo)?.let { bindSeats(it) }
        })
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            // A null position counts as not current, so the page is hidden.
            val current = it != null && it == selfPosition
            view.visibility = if (current) View.VISIBLE else View.GONE
            // Seats are requested each time this page becomes current, not only the first time.
            if (current) multiAudioViewModel.loadSeatInfo(roomNo)
        })
    }

    private fun bindSeats(list: List<LiveSeatInfo>) {
        val grid = seats ?: return
        // Every update rebuilds all the cells, so each click listener captures the seat object of
        // the latest list.
        grid.removeAllViews()
        val size = 72.dp2px()
        // Sorting by micIndex fills the cells row by row in seat order, whatever order the server
        // sends.
        list.sortedBy { it.micIndex }.forEach { seat ->
            grid.addView(TextView(grid.context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                }
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                // A seat with no nickname shows its one-based number: micIndex 0 shows 1.
                text = seat.nickName ?: (seat.micIndex + 1).toString()
                setOnClickListener { onSeatClicked(seat) }
            })
        }
    }

    /**
     * SeatMenuHelper reads a seat with no entry as empty: the server's free, unlocked seats are left
     * out. The picked key runs the LiveMultiAudioViewModel request of its name.
     */
    private fun onSeatClicked(seat: LiveSeatInfo) {
        // If no room info is loaded for roomNo, the tap is ignored.
        val room = roomViewModel.roomInfo.value?.get(roomNo)?.roomInfo ?: return
        // Read from the current LiveData value, not from the list bound at the last rebuild.
        val taken = multiAudioViewModel.roomSeatInfos.value?.get(roomNo).orEmpty().filter { it.memberId != null || it.isLocked }
        // The helper picks the action keys. The callback gets the seat index and that seat's info,
        // which is null for a seat with no entry, so member actions then receive memberId 0.
        SeatMenuHelper.showSeatMenu(seat.micIndex, room, taken) { index, info, actions ->
            AlertDialog.Builder(requireContext()).setItems(actions.toTypedArray()) { _, which ->
                onSeatAction(actions[which], index, info?.memberId ?: 0, room)
            }.show()
        }
    }

    /**
     * Keys with no branch do nothing. Seat actions take index and member actions take memberId;
     * "gift" also passes the owner's id, the owner's picture (an empty string if null) and the
     * current seat list.
     */
    private fun onSeatAction(action: String, index: Int, memberId: Int, room: LiveMultiAudioRoomInfo) {
        val context = requireContext()
        when (action) {
            "link" -> multiAudioViewModel.requestLinkMic(context, this, roomNo, index)
            "lock" -> multiAudioViewModel.requestLockSeat(context, this, roomNo, index)
            "unlock" -> multiAudioViewModel.requestUnlockSeat(context, this, roomNo, index)
            "kick" -> multiAudioViewModel.requestKick(context, this, roomNo, memberId)
            "setHost" -> multiAudioViewModel.requestSetHost(context, this, roomNo, memberId)
            "cancelHost" -> multiAudioViewModel.requestCancelHost(context, this, roomNo, memberId)
            "setAdmin" -> multiAudioViewModel.requestSetAdmin(context, this, roomNo, memberId)
            "cancelAdmin" -> multiAudioViewModel.requestCancelAdmin(context, this, roomNo, memberId)
            "report" -> multiAudioViewModel.requestSeatInvite(context, this, roomNo, memberId)
            "information" -> LiveMultiAudioMemberDetailDialogFragment.newInstance(roomNo, memberId).show(childFragmentManager)
            "gift" -> LiveAudioBackpackDialogFragment.newInstance(roomNo, room.roomOwnerId, room.roomOwnerProfilePicture ?: "",
                multiAudioViewModel.roomSeatInfos.value?.get(roomNo).orEmpty(), memberId).show(childFragmentManager)
        }
    }

    override fun onDestroyView() {
        // Cleared so that no grid is held after the view is destroyed; bindSeats returns early
        // from then on.
        seats = null
        super.onDestroyView()
    }
}
