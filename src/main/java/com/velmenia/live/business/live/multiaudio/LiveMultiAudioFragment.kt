package com.velmenia.live.business.live.multiaudio

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DelayedLoadFragment
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

/**
 * The seats of a multi-audio room: one cell per mic seat with the nickname of who sits there.
 * Seats are loaded when this page (position) becomes the current one and follow
 * LiveMultiAudioViewModel.roomSeatInfos for roomNo. A tap on a seated member shows the member; on
 * a free seat the owner and admins lock or unlock it, everyone else takes it.
 */
class LiveMultiAudioFragment : DelayedLoadFragment() {

    companion object {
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

    private val selfPosition by lazy { arguments!!.getInt("position") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val multiAudioViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioViewModel::class.java)
    }

    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java)
    }

    private var seats: GridLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val grid = GridLayout(inflater.context).apply { columnCount = 4 }
        seats = grid
        return grid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiAudioViewModel.roomSeatInfos.observe(viewLifecycleOwner, Observer { map ->
            map?.get(roomNo)?.let { bindSeats(it) }
        })
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            val current = it != null && it == selfPosition
            view.visibility = if (current) View.VISIBLE else View.GONE
            if (current) multiAudioViewModel.loadSeatInfo(roomNo)
        })
    }

    private fun bindSeats(list: List<LiveSeatInfo>) {
        val grid = seats ?: return
        grid.removeAllViews()
        val size = 72.dp2px()
        list.sortedBy { it.micIndex }.forEach { seat ->
            grid.addView(TextView(grid.context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                }
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                text = seat.nickName ?: (seat.micIndex + 1).toString()
                setOnClickListener { onSeatClicked(seat) }
            })
        }
    }

    private fun onSeatClicked(seat: LiveSeatInfo) {
        val memberId = seat.memberId
        val identity = roomViewModel.roomInfo.value?.get(roomNo)?.roomInfo?.identity ?: 0
        when {
            memberId != null -> LiveMultiAudioMemberDetailDialogFragment.newInstance(roomNo, memberId).show(childFragmentManager)
            identity == 2 || identity == 1 || identity == 4 -> if (seat.isLocked) {
                multiAudioViewModel.requestUnlockSeat(requireContext(), this, roomNo, seat.micIndex)
            } else {
                multiAudioViewModel.requestLockSeat(requireContext(), this, roomNo, seat.micIndex)
            }
            else -> multiAudioViewModel.requestLinkMic(requireContext(), this, roomNo, seat.micIndex)
        }
    }

    override fun onDestroyView() {
        seats = null
        super.onDestroyView()
    }
}
