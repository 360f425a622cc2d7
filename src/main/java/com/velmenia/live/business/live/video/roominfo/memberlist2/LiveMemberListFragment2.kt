/*
 * Shows a pull-to-refresh, paged list of the members of one live room, and opens a member detail
 * dialog when a row is tapped. create() stores the room id and number in the arguments, onCreate
 * sends the first load request, and onViewCreated wires the views and subscribes to three LiveData
 * sources: load status drives the refresh spinner, room info fills pageBean, and the paged member
 * list feeds the adapter. Row clicks go from the adapter listener to handleAdapterListener and
 * then showMemberDetail, which needs pageBean to be set first. onDestroyView undoes the listeners
 * and the data observer attached in setupViews.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.UserListBean
import kotlinx.android.synthetic.main.layout_simple_list.*
import app.live.DelayedLoadFragment
import app.live.LiveMemberListAdapter2
import app.live.DismissDialogEvent
import app.live.LoadStatusUtils
import app.live.RoomMemberInfo

class LiveMemberListFragment2 : DelayedLoadFragment() {
    
    companion object Factory {
        
        /**
         * These argument keys must match the ones the lazy roomNo and roomId properties read back.
         */
        fun create(roomId: Int, roomNo: Int): LiveMemberListFragment2 = LiveMemberListFragment2().apply {
            arguments = Bundle().apply {
                putInt("extra_room_id", roomId)
                putInt("extra_room_no", roomNo)
            }
        }
    }
    
    /**
     * Both view models are scoped to the activity, so any fragment of the same activity that asks
     * for them gets the same instances and data.
     */
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel2::class.java) }
    /**
     * The !! only fails when arguments is null; a Bundle without the key gives 0 from getInt.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomId by lazy { arguments?.getInt("extra_room_id")!! }
    /**
     * Stays null until room info holds an entry for roomNo; until then a tap opens no dialog.
     */
    private var pageBean: RoomMemberInfo? = null
    private val adapter by lazy { LiveMemberListAdapter2() }
    
    private var dataObserver: RecyclerAdapterDataObserver? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is sent once per fragment instance, not each time the view is recreated;
        // later reloads come from pull-to-refresh.
        loadMembers()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_simple_list, container, false)
    }
    
    /**
     * The lazy adapter lives as long as the fragment, so it outlives the view; clearing its
     * listener and the observer stops it from holding on to the destroyed view.
     */
    override fun onDestroyView() {
        adapter.setListener(null)
        refreshLayout.setOnRefreshListener(null)
        dataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        super.onDestroyView()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Status is a map keyed by room number, so entries for other rooms are ignored.
        viewModel.loadStatus.observe(viewLifecycleOwner) { status ->
            status?.get(roomNo)?.let {
                refreshLayout.isRefreshing = LoadStatusUtils.isLoading(it)
            }
        }
        roomViewModel.roomInfo.observe(viewLifecycleOwner) {
            it?.get(roomNo)?.let {
                pageBean = it
            }
        }
        viewModel.getMemberPagedList(roomId, roomNo).observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }
    
    private fun loadMembers() {
        viewModel.requestMemberList(true, roomId, roomNo)
    }
    
    private fun setupViews() {
        val layoutManager = LinearLayoutManager(recyclerView.context)
        // A new observer is made for each view, and it is paired with the unregister call in
        // onDestroyView.
        dataObserver = RecyclerAdapterDataObserver(recyclerView)
        refreshLayout.setOnRefreshListener {
            loadMembers()
        }
        recyclerView.setPadding(0, dp2px(10), 0, 0)
        recyclerView.clipToPadding = true
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        dataObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }
        adapter.setListener(this@LiveMemberListFragment2::handleAdapterListener)
        
    }
    
    /**
     * Only "adapter_item_clicked" is handled; other events, and data that is not a ContentBean,
     * are ignored.
     */
    private fun handleAdapterListener(event: String, data: Any?) {
        when (event) {
            "adapter_item_clicked" -> {
                (data as? UserListBean.ContentBean)?.apply {
                    showMemberDetail(id)
                }
            }
        }
    }
    
    private fun showMemberDetail(userId: Int) {
        analyticsReport("ContributesListCli")
        // Returns if the fragment is no longer attached to an activity.
        val activity = activity ?: return

        // The dialog needs the liveItem identity, so nothing is shown while pageBean or liveItem
        // is null.
        pageBean?.liveItem?.apply {
            LiveMemberDetailDialogFragment.newInstance(roomNo, identity, userId)
                    .show(activity.supportFragmentManager)
        }
        // This event is posted even when no dialog was shown.
        postEvent(DismissDialogEvent())
    }
    
}
