/*
 * Shows the explore grid, a three-column RecyclerView fed by the ExploreViewModel's paged list,
 * with pull-to-refresh driven by the view model's loading status. Loading starts when three
 * actions are dispatched to HomeStore: on creation, on pull-to-refresh, and when the
 * StartupViewModel emits tip event 2. Adapter clicks arrive as an event name plus an argument, and
 * handleAdapterListener routes each one to the activity it opens. The adapter is a fragment field
 * that outlives each view, so onDestroyView detaches everything setupViews attached to it.
 */
package com.velmenia.live.business.home.explore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DelayedLoadFragment
import app.live.EmptyAction
import app.live.ExploreAction
import app.live.ExploreAdapter
import app.live.ExploreSpanSizeLookup
import app.live.ExploreViewModel
import app.live.LoadStatusUtils
import app.live.ExploreCountryRequestAction
import app.live.StartupViewModel
import app.live.UWrapper
import app.live.ViewHelper
import com.velmenia.live.R
import com.velmenia.live.business.explore.country.ExploreByLanguageActivity
import com.velmenia.live.business.explore.labellive.LiveByLabelActivity
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.CountryListBean
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.ui.activity.AllCountryListActivity
import com.velmenia.live.widgets.RefreshLayout

class ExploreFragment : DelayedLoadFragment() {

    /**
     * Scoped to this fragment, so the paged list survives view recreation; it is created on first
     * use.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(ExploreViewModel::class.java) }
    private val viewModel by viewModelLazy

    /**
     * Scoped to the host activity and shared with anything else there that uses StartupViewModel;
     * requireActivity means it must not be touched before the fragment is attached.
     */
    private val indexViewModelLazy = lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }
    private val indexViewModel by indexViewModelLazy

    private val adapterLazy = lazy { ExploreAdapter() }
    private val adapter by adapterLazy

    /**
     * Replaced for each new view in setupViews and unregistered in onDestroyView; it is null until
     * the first view exists, so both uses go through let.
     */
    private var dataObserver: RecyclerAdapterDataObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts before any view exists, so the first page may already be in progress when
        // onViewCreated begins observing.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    override fun onDestroyView() {
        // The adapter outlives this view, so its listener and the observer built around the old
        // RecyclerView are cleared, and the RecyclerView drops its reference to the adapter.
        adapter.setListener(null)
        dataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Uses the same value 2 that onResume requests and that tipEvents is matched against.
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
        // Observing with viewLifecycleOwner ties these observers to this view, so they are not
        // doubled when the view is recreated.
        viewModel.pagedList.observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> { pagedList ->
            adapter.submitList(pagedList)
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer { status ->
            val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
            // The spinner shows exactly while LoadStatusUtils reports the status as loading.
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(status))
        })
        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer {
            // Only an event equal to 2 reloads: the list scrolls to the top first, then the same
            // three actions are dispatched again.
            if (it == 2) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                loadData()
            }
        })
    }

    private fun setupViews() {
        val view: View = requireView()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        dataObserver = RecyclerAdapterDataObserver(recyclerView)
        view.findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData()
        }
        recyclerView.run {
            // The grid has 3 columns; ExploreSpanSizeLookup gets the adapter, so each item's span
            // out of 3 is decided from the adapter's data.
            layoutManager = GridLayoutManager(context, 3).also {
                it.spanSizeLookup = ExploreSpanSizeLookup(this@ExploreFragment.adapter)
            }
            // With no item animator, submitted lists redraw without change animations.
            itemAnimator = null
            adapter = this@ExploreFragment.adapter
        }
        dataObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }
        adapter.setListener { event, args ->
            handleAdapterListener(event, args)
        }
    }

    /**
     * Does nothing when the fragment is detached and context is null.
     */
    private fun openAllCountryList() = context?.let { startActivity(Intent(it, AllCountryListActivity::class.java)) }

    private fun loadData() {
        HomeStore.dispatch(ExploreAction(true))
        HomeStore.dispatch(ExploreCountryRequestAction())
        HomeStore.dispatch(EmptyAction())
    }

    private fun handleAdapterListener(event: String, arg: Any?) {
        // Unknown event names are ignored, and a click whose argument is not the expected type is
        // dropped; only the more click uses no argument.
        when (event) {
            "item_explore_click" -> {
                if (arg is LiveListPageBean.LiveItemPageBean)
                    openLiveAudience(arg)
            }
            "item_explore_country_click" -> {
                if (arg is CountryListBean.CountryItemBean)
                    openCountryList(arg)
            }
            "item_explore_label_click" -> {
                if (arg is LiveLabel)
                    openLabelLive(arg)
            }
            "item_explore_more_click" -> {
                openAllCountryList()
            }
        }
    }

    private fun openLiveAudience(bean: LiveListPageBean.LiveItemPageBean) {
        // Reported before the activity check, so the event is logged even when the fragment has no
        // activity.
        analyticsReport("LiveCli")
        activity?.let { ULiveAudienceActivity.startLiveWithRefer(it, bean, 0) }
    }

    private fun openCountryList(bean: CountryListBean.CountryItemBean) {
        context?.let {
            ExploreByLanguageActivity.start(it, bean.countryName, bean.language)
        }
    }

    private fun openLabelLive(label: LiveLabel) {
        context?.let {
            // Unlike openLiveAudience, this event is reported only when a context is available.
            analyticsReport("AllTagCli")
            LiveByLabelActivity.start(it, label.id, label.labelName)
        }
    }
}
