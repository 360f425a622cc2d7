/*
 * Shows the VIP member list of one live room, taking the room id, number and owner id from the
 * fragment's arguments. Data comes from the activity-scoped LiveMemberListVipViewModel2: loadData
 * requests a fresh first page when the fragment is created and on pull-to-refresh, and
 * onViewCreated observes the paged list the view model builds and submits it to the adapter.
 * Loading state and room info are maps keyed by room number, so only this room's entries drive the
 * refresh spinner and the stored room info. Adapter callbacks send a tap on the join row to
 * VipActivity and a tap on a member to the detail dialog.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DelayedLoadFragment
import app.live.LiveMemberListAdapter as LiveMemberListVipAdapter2
import app.live.LoadStatusUtils
import app.live.DismissDialogEvent as MemberListClickEvent
import app.live.RoomMemberInfo
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.UserListBean
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.widgets.RefreshLayout

class LiveMemberListVipFragment2 : DelayedLoadFragment() {

    companion object {

        /**
         * The keys written here must match the ones read by the lazy roomNo, roomId and
         * roomOwnerId fields below, which read them once and cache the values.
         */
        fun newInstance(roomId: Int, roomNo: Int, roomOwnerId: Int): LiveMemberListVipFragment2 {
            return LiveMemberListVipFragment2().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_id", roomId)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }

    }

    /**
     * Both view models are scoped to the activity, so fragments in the same activity share their
     * state, and loadData can run in onCreate before any view exists.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListVipViewModel2::class.java)
    }

    private val roomNo by lazy {
        // Bundle.getInt returns 0 for a missing key, so the !! only throws when the fragment was
        // created without arguments.
        arguments?.getInt("extra_room_no")!!
    }

    // Latest room info for this room, used when opening a member's detail dialog
    private var selectedItem: RoomMemberInfo? = null

    private val roomId by lazy {
        arguments?.getInt("extra_room_id")!!
    }

    private val roomOwnerId by lazy {
        arguments?.getInt("extra_room_owner_id")!!
    }

    /**
     * The adapter is a lazy fragment field and outlives each view, which is why onDestroyView
     * clears its listener and data observer before the next view registers new ones.
     */
    private val adapter by lazy {
        LiveMemberListVipAdapter2()
    }

    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    private fun initialViews() {
        adapterDataObserver = RecyclerAdapterDataObserver(
            requireView().findViewById(R.id.recyclerView)
        )

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            setPadding(0, dp2px(10), 0, 0)
            clipToPadding = true
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = this@LiveMemberListVipFragment2.adapter
        }

        adapterDataObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }

        adapter.setListener { k, v ->
            handleAdapterListener(k, v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first page is requested here, before any view exists; the results reach the adapter
        // once onViewCreated starts observing the paged list.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_simple_list, container, false)
    }

    override fun onDestroyView() {
        adapter.setListener(null)
        // requireView still works here because super.onDestroyView has not yet run.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        adapterDataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            it?.get(roomNo)?.let {
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = LoadStatusUtils.isLoading(it)
            }
        })

        roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            it?.get(roomNo)?.let { info ->
                selectedItem = info
            }
        })

        viewModel.createPagedList(roomId, roomNo, roomOwnerId).observe(viewLifecycleOwner, Observer { memberList ->
            adapter.submitList(memberList)
        })
    }

    private fun loadData() {
        viewModel.requestMemberListVip(true, roomId, roomNo, roomOwnerId)
    }

    private fun showMemberDetail(userId: Int) {
        "ContributesListCli".analyticsReport()
        activity?.let { fragmentActivity ->
            selectedItem?.liveItem?.let {
                // Without room info or its liveItem, no dialog opens, but the click event below is
                // still posted.
                LiveMemberDetailDialogFragment.newInstance(
                    roomNo,
                    it.identity,
                    userId
                ).show(fragmentActivity.supportFragmentManager)
            }

            postEvent(MemberListClickEvent())
        }
    }

    private fun handleAdapterListener(key: String, value: Any?) {
        when (key) {
            "item_join_vip" -> {
                context?.let {
                    VipActivity.start(it)
                }

                postEvent(MemberListClickEvent())
            }
            "adapter_item_clicked" -> {
                (value as? UserListBean.ContentBean)?.let {
                    // Taps whose payload is not a ContentBean are ignored.
                    showMemberDetail(it.id)
                }
            }
        }
    }

}
