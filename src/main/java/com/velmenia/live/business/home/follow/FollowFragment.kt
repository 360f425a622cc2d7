/*
 * Shows followed streamers in a two-column grid with pull-to-refresh, opening a live room or a
 * profile when a cell is tapped. Loading starts by dispatching FollowAction to HomeStore, while
 * the list and loading state reach the screen through FollowListViewModel's LiveData. An
 * activity-scoped StartupViewModel links this tab, as id 2, to tab-level events: it marks itself
 * shown on pause, requests a tip on resume, and scrolls up and reloads when the shared event
 * carries its id.
 */
package com.velmenia.live.business.home.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import app.live.FollowSpanSizeLookup
import app.live.DelayedLoadFragment
import app.live.FollowAction
import app.live.FollowAdapter
import app.live.FollowListViewModel
import app.live.StartupViewModel
import app.live.LoadStatusUtils
import app.live.ViewHelper
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean
import com.velmenia.live.data.been.StreamerInfo
import kotlinx.android.synthetic.main.fragment_follow.*

class FollowFragment : DelayedLoadFragment() {
    // Fragment-scoped, so it survives view recreation while the fragment lives.
    private val viewModel: FollowListViewModel by lazy {
        ViewModelProviders.of(this).get(
            FollowListViewModel::class.java
        )
    }
    // Scoped to the host activity, so every fragment there asking for StartupViewModel gets this
    // same instance.
    private val indexViewModel: StartupViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(
            StartupViewModel::class.java
        )
    }

    // Created once per fragment and kept across views; onDestroyView detaches it and setupViews
    // attaches it again.
    private val adapter: FollowAdapter by lazy { FollowAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance rather than in onViewCreated, so coming back from the
        // back stack with a new view does not reload by itself.
        refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_follow, container, false)
    }

    override fun onDestroyView() {
        // The adapter outlives the view and is wired again in setupViews, so its listener and the
        // refresh listener are cleared while no view exists.
        adapter.setEventListener(null)
        refreshLayout.setOnRefreshListener(null)
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        indexViewModel.markShown(2)
    }

    override fun onResume() {
        super.onResume()
        indexViewModel.onTipRequested(2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)
        setupViews()
        // Observers use viewLifecycleOwner so they are removed with the view and added again on
        // the next onViewCreated without piling up.
        viewModel.followList.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.followLoading.observe(viewLifecycleOwner) {
            refreshLayout.isRefreshing = LoadStatusUtils.isLoading(it)
        }
        indexViewModel.tipEvents.observe(viewLifecycleOwner) { tabId ->
            when (tabId) {
                2 -> {
                    recyclerView.scrollToPosition(0)
                    refresh()
                }
                else -> {
                }
            }
        }
    }

    private fun setupViews() {
        refreshLayout.setOnRefreshListener { refresh() }
        val layoutManager =
            GridLayoutManager(context, 2).apply { spanSizeLookup = FollowSpanSizeLookup(adapter) }
        recyclerView.layoutManager = layoutManager
        // With no item animator, updates from submitList appear without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setEventListener(::handleAdapterListener)
    }

    private fun refresh() {
        HomeStore.dispatch(FollowAction(true))
    }

    // Events not named here, or whose data is not the expected type, are dropped without notice.
    private fun handleAdapterListener(eventName: String, data: Any?) {
        when (eventName) {
            "item_popular_click" -> {
                (data as? LiveItemPageBean)?.let { openLiveRoom(it) }
            }
            "item_follow_offline_streamer_click" -> {
                (data as? StreamerInfo)?.let { openPersonalInfo(it) }
            }
        }
    }

    private fun openLiveRoom(liveItemBean: LiveItemPageBean) {
        // The report is sent before the activity check, so it is recorded even when the fragment
        // has detached and no room opens.
        analyticsReport("LiveCli")
        activity?.let {
            ULiveAudienceActivity.startLiveWithRefer(
                it,
                liveItemBean,
                2
            )
        }
    }

    private fun openPersonalInfo(item: StreamerInfo) {
        context?.let {
            UnicoPersonalInfoActivity.start(
                it,
                item.memberId
            )
        }
    }
}
