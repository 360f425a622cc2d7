/*
 * Shows the admins and hosts of one multi-audio room, identified by the room number stored in the
 * fragment arguments. Loading starts in onCreate through an activity-scoped view model, and the
 * result arrives in a map keyed by room number that the view observes and hands to the adapter.
 * Tapping a row sends the item through the adapter callback to a role check. That check uses room
 * info cached from a second shared view model, and it may post a cancel event and close the
 * dialog.
 */
package com.velmenia.live.business.live.multiaudio.roominfo.adminlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.AdminListViewModel
import app.live.MultiAudioCancelAdminEvent
import app.live.MultiAudioCancelHostEvent
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LiveMultiAudioRoomInfo
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_multi_audio_admin_list.*

class LiveMultiAudioAdminListDialogFragment : PureBaseDialogFragment() {

    // The fragment must be built through newInstance so the bundle exists, otherwise the non-null
    // assertion throws on first access.
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    // Both view models are scoped to the activity, so their state is shared with anything else in
    // the same activity that asks for them.
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(AdminListViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRoomViewModel::class.java) }

    private var roomInfo: LiveMultiAudioRoomInfo? = null

    private val adapter by lazy { LiveMultiAudioAdminListAdapter() }

    private fun initViews() {
        close.setThrottleClickListener {
            dismissAllowingStateLoss()
        }
        refreshLayout.setOnRefreshListener {
            // The spinner is cleared at once, and the reloaded list shows up later through the
            // adminsLiveData observer rather than here.
            refreshLayout?.isRefreshing = false
            loadAdmins()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setActionListener(::handleAdapterListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The load starts before the view exists; the observer registered in onViewCreated still
        // gets the latest value when it becomes active.
        loadAdmins()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_admin_list, container, false)
    }

    override fun onDestroyView() {
        // The lazily created adapter outlives this view, so its listener is dropped here to stop
        // it calling back into the destroyed view.
        adapter.setActionListener(null)
        close.setOnClickListener(null)
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        viewModel.adminsLiveData.observe(this) {
            // Entries for other rooms are ignored, and a null map or a missing key leaves the
            // current list untouched.
            it?.get(roomNo)?.let { admin ->
                adapter.setAdmins(admin)
                empty.visibility = if (admin.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        roomViewModel.roomInfo.observe(this) {
            // roomInfo stays null until this room has an entry, and until then handleAdminClick
            // ignores taps.
            it?.get(roomNo)?.let { roomInfo ->
                this.roomInfo = roomInfo.roomInfo
            }
        }
    }

    private fun loadAdmins() {
        viewModel.loadAdmins(roomNo)
    }

    private fun handleAdapterListener(event: String, data: Any?) {
        // Any other event name is ignored, and a payload that is not RoomAdminInfo returns without
        // action.
        when (event) {
            "adapter_item_clicked" -> handleAdminClick(data as? RoomAdminInfo ?: return)
        }
    }

    // The room owner may cancel admins and hosts; a room admin may only cancel hosts.
    private fun handleAdminClick(admin: RoomAdminInfo) {
        val info = this.roomInfo ?: return
        val isRoomOwner = info.roomOwnerId == getUser().id
        val isRoomAdmin = info.isAdmin == 1

        // The checks run in order and each one returns, so an owner tapping a member with
        // isAdmin=1 and isHost=1 only cancels the admin role.
        if (isRoomOwner && admin.isAdmin == 1) {
            postEvent(MultiAudioCancelAdminEvent(admin.memberId))
            dismissAllowingStateLoss()
            return
        }
        if (isRoomOwner && admin.isHost == 1) {
            postEvent(MultiAudioCancelHostEvent(admin.memberId))
            dismissAllowingStateLoss()
            return
        }
        // When a room admin taps a member whose isHost is not 1, nothing matches and the dialog
        // stays open.
        if (isRoomAdmin && admin.isHost == 1) {
            postEvent(MultiAudioCancelHostEvent(admin.memberId))
            dismissAllowingStateLoss()
            return
        }
    }

    companion object {

        /**
         * Stores the room number under the same key that roomNo later reads.
         */
        fun newInstance(roomNo: Int): LiveMultiAudioAdminListDialogFragment {
            val fragment = LiveMultiAudioAdminListDialogFragment()
            val args = Bundle()
            args.putInt("extra_room_no", roomNo)
            fragment.arguments = args
            return fragment
        }
    }
}
