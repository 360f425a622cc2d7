/*
 * Shows live rooms in a two-column grid from an activity-scoped list view model, with
 * pull-to-refresh and taps that open the audience screen. Refreshes are requested by dispatching
 * to HomeStore on creation, on pull and on a matching tip event. The paged list and the loading
 * status come back through the view model's LiveData into the adapter and the refresh spinner. The
 * adapter outlives each view, so setupViews attaches it to every new view. The fragment also times
 * each stretch from resume to stop and logs it to two analytics services.
 */
package com.velmenia.live.business.home.line

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.data.been.LiveListPageBean

import app.live.AdapterSpanSizeLookup
import app.live.Analytics
import app.live.DelayedLoadFragment
import app.live.StartupViewModel
import app.live.LineListViewModel
import app.live.PopularListAdapter
import app.live.BooleanAction
import app.live.LoadStatusUtils.isLoading

import kotlinx.android.synthetic.main.fragment_line.*

class LineFragment : DelayedLoadFragment() {

    // Both view models come from the activity's provider, so all fragments of that activity share
    // these instances and their data.
    private val viewModel: LineListViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LineListViewModel::class.java) }
    private val indexViewModel: StartupViewModel by lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }

    // Set in onResume and read in onStop to measure how long the page was shown.
    private var resumeTimeMillis: Long = 0
    private val adapter: PopularListAdapter by lazy { PopularListAdapter() }
    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The refresh is dispatched in onCreate rather than with the view, so it runs once per
        // fragment instance and does not run again when only the view is recreated.
        requestRefresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_line, container, false)
    }

    override fun onDestroyView() {
        // The adapter belongs to the fragment and outlives its view. Detaching the callback and
        // observer here keeps it from holding the old RecyclerView, and setupViews registers a
        // fresh observer on every new view.
        adapter.setListener(null)
        adapterDataObserver?.also {
            adapter.unregisterAdapterDataObserver(it)
        }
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

        resumeTimeMillis = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        // Integer division truncates, so a stay of 1,500,000 ms reports 2 and any stay under
        // 600000 ms reports 0.
        val duration = (System.currentTimeMillis() - resumeTimeMillis) / 600000
        Analytics.logEventFull("LivePageView", "", duration.toString(), "")
        MobclickAgent.onEventValue(context, "LivePageView", mapOf(
                "LiveTimeLong" to "LIVE\u505c\u7559\u65f6\u957f"
        ), duration.toInt())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // Observing with viewLifecycleOwner ties these observers to the current view, so they stop
        // before onDestroyView clears the views they touch.
        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })

        viewModel.lineLoading.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = it.isLoading()
        })

        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer {
            // Other values from tipEvents are ignored here, and for 2 the list jumps to the top
            // before the new load is requested.
            if (it == 2) {
                recyclerView.scrollToPosition(0)
                requestRefresh()
            }
        })
    }

    private fun setupViews() {
        adapterDataObserver = RecyclerAdapterDataObserver(recyclerView)
        refreshLayout.setOnRefreshListener {
            requestRefresh()
        }

        val layoutManager = GridLayoutManager(recyclerView.context, 2)
        layoutManager.spanSizeLookup = AdapterSpanSizeLookup(adapter)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapterDataObserver?.also {
            adapter.registerAdapterDataObserver(it)
        }

        adapter.setListener(this::handleAdapterListener)
    }

    private fun requestRefresh() {
        HomeStore.dispatch(BooleanAction(true))
    }

    // Only the popular item click is handled, and other actions or values that are not a
    // LiveItemPageBean are dropped.
    private fun handleAdapterListener(action: String, value: Any?) {
        when (action) {
            "item_popular_click" -> {
                (value as? LiveListPageBean.LiveItemPageBean)?.also {
                    openAudienceActivity(it)
                }
            }
        }
    }

    private fun openAudienceActivity(info: LiveListPageBean.LiveItemPageBean) {
        // activity is null once the fragment is detached, so a late click does nothing.
        activity?.also {
            ULiveAudienceActivity.startLiveWithRefer(it, info, 3)
        }
    }
}
