/*
 * Shows the fans tab of the invite dialog as a paged list with pull-to-refresh. It loads through
 * the activity-scoped LiveInviteFansListViewModel. The first request starts in onCreate; pagedList
 * feeds the adapter and loadStatus drives the refresh spinner once the view exists. While resumed
 * it listens on EventBus for InviteSelectionChangedEvent and only redraws rows, so selection marks
 * stay current without reloading.
 */
package com.velmenia.live.business.live.video.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmenia.live.R
import com.velmenia.live.widgets.RefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.live.DelayedLoadFragment
import app.live.LiveInviteMemberAdapter
import androidx.lifecycle.Observer
import app.live.InviteSelectionChangedEvent
import androidx.lifecycle.ViewModelProviders
import app.live.LoadStatusUtils.isLoading

class LiveInviteFansListFragment : DelayedLoadFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
    }

    /**
     * Scoped to the activity, so the fetched list and its load state outlive this fragment and are
     * shared with anything else asking the activity for this view model.
     */
    val viewModel: LiveInviteFansListViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveInviteFansListViewModel::class.java)
    }

    val adapter: LiveInviteMemberAdapter by lazy {
        LiveInviteMemberAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requesting in onCreate starts loading before the view exists. Results are observed later
        // in onViewCreated, and the LiveData hands them over then.
        refresh()
    }

    /**
     * The refresh listener is detached before super, while requireView still returns the layout.
     */
    override fun onDestroyView() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(pickUpEvent: InviteSelectionChangedEvent) {
        // InviteSelectionChangedEvents only redraw the current rows. The list itself is not reloaded.
        adapter.notifyDataSetChanged()
    }
    /**
     * Events are received only between onResume and onPause, so selection changes made while
     * paused are missed.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // This redraw picks up any selection changes missed while paused.
        adapter.notifyDataSetChanged()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        viewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            // The spinner follows loadStatus, so it shows whenever the view model reports loading,
            // including the first load.
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(it.isLoading)
        })

        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

    fun refresh() {
        viewModel.requestInviteFans(true)
    }

    private fun setupViews() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The swipe spinner is cleared at once. If refresh reports loading, the loadStatus
            // observer turns it back on.
            view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.setRefreshing(false)
            refresh()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.recyclerView).context)
        // With no item animator, the full redraws from selection events change rows at once, with
        // no animation.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
