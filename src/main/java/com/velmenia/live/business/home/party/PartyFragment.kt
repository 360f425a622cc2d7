/*
 * Shows party rooms in a two-column grid in a mode chosen by the "party_type" argument. Loading
 * starts by dispatching actions to the home store on creation, on pull-to-refresh, and when the
 * activity-scoped startup view model emits tip 0. The fragment view model's paged list feeds the
 * adapter, and its loading status drives the refresh spinner. Adapter events come back through
 * handleAdapterListener to open a live room or a banner. The adapter lives as long as the
 * fragment, so everything wired to it in initialViews is detached again in onDestroyView.
 */
package com.velmenia.live.business.home.party

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import app.live.BannerClickHandler
import app.live.DelayedLoadFragment
import app.live.DynamicSpanSizeLookup
import app.live.HomeListAdapter
import app.live.LoadPartyBannerAction
import app.live.PartyAction
import app.live.PartyListViewModel
import app.live.StartupViewModel
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean
import kotlinx.android.synthetic.main.fragment_party.*

class PartyFragment : DelayedLoadFragment() {
    companion object {
        /**
         * Storing the mode in arguments keeps it when the fragment is recreated; the code checks
         * for "type_hot" and "type_new".
         */
        fun newInstance(type: String): PartyFragment {
            return PartyFragment().apply {
                arguments = Bundle().apply {
                    putString("party_type", type)
                }
            }
        }
    }

    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    // Throws if the fragment was built without the "party_type" argument, so create it through
    // newInstance.
    private val type by lazy { arguments?.getString("party_type")!! }

    private val adapter by lazy { HomeListAdapter() }
    // Scoped to the activity, so tip events and shown marks are shared with the host and other
    // fragments there.
    private val indexViewModel by lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }
    private val viewModel by lazy { ViewModelProviders.of(this).get(PartyListViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate rather than onViewCreated, so rebuilding the view from the back stack
        // does not reload.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_party, container, false)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so listeners, the observer and the adapter link are
        // cleared here; otherwise they would keep the destroyed views.
        adapter.setListener(null)
        adapterDataObserver?.also { adapter.unregisterAdapterDataObserver(it) }
        refreshLayout.setOnRefreshListener(null)
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // 0 is the same tip value this fragment filters for in tipEvents.
        indexViewModel.markShown(0)
    }

    override fun onResume() {
        super.onResume()
        indexViewModel.onTipRequested(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()

        // Only "type_new" observes the create-time list and status; every other type observes the
        // default party list.
        if (type == "type_new") {

            viewModel.partyListByCreateTime.observe(viewLifecycleOwner, Observer { pagedList ->
                adapter.submitList(pagedList)
            })

            viewModel.createTimeLoading.observe(viewLifecycleOwner, Observer { status ->
                refreshLayout.isRefreshing = isLoading(status)
            })

        } else {

            viewModel.partyList.observe(viewLifecycleOwner, Observer { pagedList ->
                adapter.submitList(pagedList)
            })

            viewModel.partyLoading.observe(viewLifecycleOwner, Observer { status ->
                refreshLayout.isRefreshing = isLoading(status)
            })

        }

        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer { t ->
            if (t == null || t != 0) return@Observer
            recyclerView.scrollToPosition(0)
            loadData()
        })
    }

    private fun initialViews() {
        // Built here because it needs the recycler view, which exists only after the view is
        // created.
        adapterDataObserver = RecyclerAdapterDataObserver(recyclerView)

        refreshLayout.setOnRefreshListener { loadData() }
        // Column spans come from DynamicSpanSizeLookup, which is given the adapter.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2).apply { spanSizeLookup = DynamicSpanSizeLookup(adapter) }
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapterDataObserver?.also { adapter.registerAdapterDataObserver(it) }
        adapter.setListener(::handleAdapterListener)
    }

    fun loadData() {
        // Only "type_hot" also loads banners and asks for the default ordering (""); every other
        // type asks for "createTime".
        if (type == "type_hot") {
            HomeStore.dispatch(LoadPartyBannerAction())
            HomeStore.dispatch(PartyAction(true, ""))
        } else {
            HomeStore.dispatch(PartyAction(true, "createTime"))
        }

    }

    // Here type is the adapter's event name and shadows the fragment's type property; unknown
    // events and items of the wrong class are ignored.
    private fun handleAdapterListener(type: String, item: Any?) {
        when (type) {
            "adapter_item_clicked" -> (item as? LiveListPageBean.LiveItemPageBean)?.also {
                openLiveRoom(it)
            }
            "item_banner_click" -> (item as? BannerBean)?.also {
                openBanner(it)
            }
        }
    }

    private fun openLiveRoom(bean: LiveListPageBean.LiveItemPageBean) {
        analyticsReport("LiveCli")
        // Does nothing when the fragment is not attached to an activity.
        activity?.also { ULiveAudienceActivity.startLive(it, bean) }
    }

    private fun openBanner(bean: BannerBean) {
        BannerClickHandler.onBannerClick(activity, bean)
    }
}
