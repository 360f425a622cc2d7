/*
 * Shows the invitation ranking in a pull-to-refresh list backed by a paged adapter. The view model
 * is taken from the activity, so its state outlives this fragment's view. The fragment starts a
 * request in onCreate and on each pull, mirrors the load status into the refresh spinner, and
 * submits each new paged list. While resumed, it listens for selection changes and redraws every
 * row so the selection marks follow the shared registry.
 */
package com.velmenia.live.business.live.video.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.DelayedLoadFragment
import app.live.LiveInviteMemberAdapter
import app.live.LoadStatusUtils
import app.live.InviteSelectionChangedEvent
import app.live.UWrapper
import com.velmenia.live.R
import com.velmenia.live.core.redux.LoadStatus
import kotlinx.android.synthetic.main.fragment_live_invite_rank_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveInviteRankListFragment : DelayedLoadFragment() {
    private val viewModel: LiveInviteRankListViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveInviteRankListViewModel::class.java)
    }
    private val adapter by lazy { LiveInviteMemberAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestRankList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_invite_rank_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again if the view is recreated.
        viewModel.statusLiveData.observe(viewLifecycleOwner, Observer<LoadStatus> { status ->
            refreshLayout.isRefreshing = LoadStatusUtils.isLoading(status)
        })
        viewModel.pagedList.observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> { list ->
            adapter.submitList(list)
        })
    }

    override fun onDestroyView() {
        // The refresh listener set in init captures this fragment, so it is cleared before the
        // view goes away.
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun init() {
        refreshLayout.setOnRefreshListener { requestRankList() }
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = this@LiveInviteRankListFragment.adapter
        }
    }

    private fun requestRankList() {
        viewModel.requestRank()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteSelectionChangedEvent) {
        // The event names no row, so every row rebinds and rereads the registry.
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registration only spans resume to pause, so events posted while paused are missed. The
        // full rebind right after registering picks up any selection changes made in the meantime.
        EventBus.getDefault().register(this)
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance(roomNo: Int): LiveInviteRankListFragment {
            return LiveInviteRankListFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                }
            }
        }
    }
}
