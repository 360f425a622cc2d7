/*
 * A home-screen fragment shows a list of party rooms from a fragment-scoped PartyListViewModel,
 * and it starts loading by dispatching actions to HomeStore. onViewCreated wires the search and
 * broadcast buttons, pull-to-refresh and the LiveData observers. onDelayed later attaches the
 * adapter and runs the first refresh. Adapter events are routed by a string key to open a live
 * room or a banner, and onDestroyView removes the listeners and the adapter wiring.
 */
package com.velmenia.live.business.home.party

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.BannerClickHandler
import app.live.DelayedLoadFragment
import app.live.PartyAction
import app.live.LoadPartyBannerAction
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import app.live.StartupViewModel
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean
import com.velmenia.live.ui.activity.SearchActivity
import kotlinx.android.synthetic.main.fragment_home_party2.*
import androidx.transition.TransitionManager
import app.live.HomeListAdapter
import app.live.PartyListViewModel

class HomePartyFragment2 : DelayedLoadFragment() {

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(PartyListViewModel::class.java)
    }
    /**
     * This one is scoped to the activity, so it is the instance any other caller gets from the
     * same activity, not one tied to this fragment.
     */
    private val indexViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java)
    }
    private var adapterDataObserver: RecyclerAdapterDataObserver? = null
    /**
     * The adapter is lazy, so the observers set in onViewCreated and the setup in onDelayed reach
     * the same instance whichever runs first.
     */
    private val adapter: HomeListAdapter by lazy { HomeListAdapter() }


    override fun onDelayed() {
        adapterDataObserver = RecyclerAdapterDataObserver(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        // The observer is unregistered in onDestroyView with this same instance. If onDelayed
        // never ran, the field stays null and both steps are skipped.
        adapterDataObserver?.let { adapter.registerAdapterDataObserver(it) }

        adapter.setListener(::handleAdapterListener)

        // The first load runs once the list is ready, and pull-to-refresh uses the same path.
        refreshData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_party2, container, false)
    }

    override fun onDestroyView() {
        search.setOnClickListener(null)
        menuLiveAudio.setOnClickListener(null)

        adapter.setListener(null)
        adapterDataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        refreshLayout.setOnRefreshListener(null)
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Both lifecycle hooks pass index 0 to the shared StartupViewModel: markShown on pause and
        // onTipRequested on resume.
        indexViewModel.markShown(0)
    }

    override fun onResume() {
        super.onResume()

        indexViewModel.onTipRequested(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TransitionManager.beginDelayedTransition(view as ViewGroup)

        search.setThrottleClickListener {
            analyticsReport("SearchBtnCli", context)
            activity?.let {
                SearchActivity.launch(it)
            }
        }

        menuLiveAudio.setThrottleClickListener {
            openBroadcaster()
        }

        refreshLayout.setOnRefreshListener {
            refreshData()
        }

        viewModel.partyList.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        // The refresh spinner follows the view model's load status, so nothing here resets it when
        // loading ends.
        viewModel.partyLoading.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = it.isLoading()
        })
    }

    private fun refreshData() {
        // Each refresh asks for the banner as well as the party list. Nothing here waits for a
        // result, and the list and spinner change only through the observers.
        HomeStore.dispatch(LoadPartyBannerAction())

        HomeStore.dispatch(PartyAction(true, ""))
    }

    private fun openBroadcaster() {
        activity?.let { ULiveBroadcasterActivity.startAudioRoom(it) }
    }

    /**
     * Events with an unknown key, or with a value of the wrong type, are ignored because of the
     * safe casts.
     */
    private fun handleAdapterListener(event: String, value: Any?) {
        when (event) {
            "adapter_item_clicked" -> (value as? LiveItemPageBean)?.let(::openLiveAudience)
            "item_banner_click" -> (value as? BannerBean)?.let(::openBanner)
            else -> {
            }
        }
    }

    private fun openLiveAudience(item: LiveItemPageBean) {
        analyticsReport("LiveCli")
        activity?.let { ULiveAudienceActivity.startLive(it, item) }
    }

    private fun openBanner(item: BannerBean) {
        BannerClickHandler.onBannerClick(activity, item)
    }
}
