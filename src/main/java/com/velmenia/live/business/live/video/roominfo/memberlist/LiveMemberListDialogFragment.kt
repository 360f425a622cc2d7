/*
 * Shows a dialog that lists the members of the live room given by the "extra_room_no" argument.
 * Room info from the activity-scoped LiveRoomViewModel sets currentItem, controls the
 * private-invite button and starts the first member load. Paged members, total counts and load
 * status come from LiveMemberListViewModel and drive the adapter, the header text and the refresh
 * spinner. Tapping a row or the invite button opens another dialog and dismisses this one.
 * onDestroyView detaches the listeners and observer that initialViews attaches.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.live.video.invite.LiveInviteDialogFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.UserListBean
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.widgets.RefreshLayout
import app.live.MemberListAdapter
import app.live.LoadStatusUtils
import app.live.RoomMemberInfo
import kotlinx.android.synthetic.main.fragment_live_member_list_dialog.*

class LiveMemberListDialogFragment : PureBaseDialogFragment() {

    // Built around the current recyclerView in initialViews, registered on the adapter there, and
    // unregistered in onDestroyView.
    private var adapterObserver: RecyclerAdapterDataObserver? = null

    // Makes the first roomInfo emission that has data for this room start exactly one reload;
    // later emissions only update currentItem and the invite button.
    private var loaded: Boolean = false

    private var currentItem: RoomMemberInfo? = null

    private val roomNo: Int by lazy {
        // Throws if the fragment has no arguments; a missing key yields 0 rather than failing.
        arguments?.getInt("extra_room_no")!!
    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        // Both view models are scoped to the activity, so their data is shared with the activity's
        // other fragments and outlives this dialog.
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val viewModel: LiveMemberListViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java)
    }

    private val lightSpan: ForegroundColorSpan by lazy {
        // Applied only to the numeric prefix in showViewersCount.
        ForegroundColorSpan(parseColor("#333333"))
    }

    private val viewers: String by lazy {
        getString(R.string.viewers)
    }

    private val adapter: MemberListAdapter by lazy {
        MemberListAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savePreference("liveInvited", true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_list_dialog, container, false)
    }

    override fun onDestroyView() {
        // The adapter is a fragment-level lazy field that outlives the view, so its observer and
        // listener are removed here before the view goes away.
        adapterObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        adapter.setListener(null)
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        roomViewModel.roomInfo.observe(this, Observer {
            if (it != null) {
                // roomInfo is a map keyed by room number, so emissions without an entry for this
                // room are ignored.
                val roomInfoData = it[roomNo]
                if (roomInfoData != null) {
                    currentItem = roomInfoData
                    // Private invites are only offered to the owner of a covert room
                    privateInvite.visibility = if (roomInfoData.liveItem.isCovert == 1 && getUser().id == currentItem?.liveItem?.roomOwnerId) View.VISIBLE else View.GONE
                    if (!loaded) {
                        loaded = true
                        reloadMembers()
                    }
                }
            }
        })
        viewModel.totalCount.observe(this, Observer {
            if (it != null) {
                val roomInfoData = it[roomNo]
                if (roomInfoData != null) {
                    showViewersCount(roomInfoData)
                }
            }
        })
        viewModel.pagedMembers(roomNo).observe(this, Observer {
            adapter.submitList(it)
        })
        viewModel.resetLoadStatus(roomNo).observe(this, Observer {
            // The spinner shows only while this room's status counts as loading; a null map or a
            // missing entry turns it off.
            refreshLayout.isRefreshing = it?.get(roomNo)?.let { status -> LoadStatusUtils.isLoading(status) } ?: false
        })
    }

    private fun reloadMembers() {
        // Does nothing until the roomInfo observer has set currentItem, so a pull-to-refresh
        // before then is a no-op.
        currentItem?.liveItem?.let {
            viewModel.request(true, it.roomId, roomNo)
        }
    }

    private fun initialViews() {
        privateInvite.setThrottleClickListener {
            // The invite dialog is shown on the activity's fragment manager because this dialog is
            // being dismissed.
            dismissAllowingStateLoss()
            activity?.supportFragmentManager?.apply {
                LiveInviteDialogFragment.newInstance(roomNo).show(this)
            }
        }
        adapterObserver = RecyclerAdapterDataObserver(recyclerView)
        refreshLayout.setOnRefreshListener {
            reloadMembers()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapterObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }
        adapter.setListener(::handleAdapterListener)
    }

    private fun showViewersCount(totalCount: Int) {
        // For example, 25 gives "25 " followed by the viewers string, with the span covering
        // indexes 0 to 2 so only "25" is colored.
        viewersCount.text = SpannableString("$totalCount $viewers").apply {
            setSpan(lightSpan, 0, totalCount.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private fun handleAdapterListener(event: String, data: Any?) {
        // Only "adapter_item_clicked" with a ContentBean payload is handled; other events or
        // payload types are ignored.
        when (event) {
            "adapter_item_clicked" -> {
                (data as? UserListBean.ContentBean)?.let {
                    openMemberDetail(it)
                }
            }
        }
    }

    private fun openMemberDetail(member: UserListBean.ContentBean) {
        analyticsReport("ContributesListCli")
        activity?.apply {
            // Identity falls back to -1 when no room info has arrived yet.
            LiveMemberDetailDialogFragment.newInstance(roomNo, currentItem?.liveItem?.identity ?: -1, member.id).show(supportFragmentManager)
            dismissAllowingStateLoss()
        }
    }

    companion object
}
