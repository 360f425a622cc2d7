/*
 * Shows a two-column grid of live items for one language, with pull-to-refresh. Loading is started
 * by dispatching an action to ExploreStore, from onCreate and from each refresh. The list and the
 * spinner state come back through LiveData from ExploreRepository, observed against the view
 * lifecycle. onViewCreated wires the views, adapter and listeners, and onDestroyView detaches
 * them. Tapping a popular item opens the live audience screen.
 */
package com.velmenia.live.business.explore.country

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.AdapterSpanSizeLookup
import app.live.DelayedLoadFragment
import app.live.ExploreByLanguageAction
import app.live.ExploreRepository
import app.live.LoadStatusUtils
import app.live.PopularListAdapter
import com.velmenia.live.R
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.widgets.RefreshLayout

class ExploreByLanguageFragment: DelayedLoadFragment() {

    companion object Factory {

        fun newInstance(country: String, language: String) = ExploreByLanguageFragment().apply {
            arguments = Bundle().apply {
                putString("extra_country_name", country)
                putString("extra_language", language)
            }
        }
    }

    /**
     * The arguments are written by newInstance, and a missing key falls back to an empty string.
     */
    private val languageLazy = lazy { arguments?.getString("extra_language") ?: "" }
    private val countryNameLazy = lazy { arguments?.getString("extra_country_name") ?: "" }
    /**
     * The ViewModel is scoped to this fragment, so it outlives view recreation and configuration
     * changes.
     */
    private val viewModelLazy = lazy { ViewModelProviders.of(this).get(ExploreRepository::class.java) }
    private val adapterLazy = lazy { PopularListAdapter()}

    private val language get() = languageLazy .value
    private val countryName get() = countryNameLazy.value
    private val viewModel get() = viewModelLazy.value
    private val adapter get() = adapterLazy.value

    private var adapterDataObserver: RecyclerAdapterDataObserver? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_by_country, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The load is dispatched here rather than in onViewCreated, so it runs once per fragment
        // instance and not again each time the view is rebuilt.
        loadData()
    }

    override fun onDestroyView() {
        adapter.setListener(null)
        adapterDataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        // Listeners are cleared before super.onDestroyView, while requireView still returns the
        // view.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialViews()

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not collect duplicates.
        viewModel.getExploreList(language).observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })

        // The refresh spinner follows the load status for this language, so it shows both for
        // refreshes and for the first load.
        viewModel.createLoadingData(language).observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(LoadStatusUtils.isLoading(it))
        })
    }

    private fun initialViews() {
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.title).text = countryName

        // The observer is created for the current RecyclerView and is unregistered in
        // onDestroyView.
        adapterDataObserver = RecyclerAdapterDataObserver(requireView().findViewById(R.id.recyclerView))

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener { loadData() }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {

            val lm = GridLayoutManager(requireView().findViewById<RecyclerView>(R.id.recyclerView).context, 2)
            // The grid has two columns, and the lookup built from the adapter decides how many
            // columns each item spans.
            lm.spanSizeLookup = AdapterSpanSizeLookup(this@ExploreByLanguageFragment.adapter)

            layoutManager = lm
            // With no item animator, list updates from submitList appear without change
            // animations.
            itemAnimator = null
            adapter = this@ExploreByLanguageFragment.adapter
        }
        // The observer is registered before any list is submitted, because the LiveData observers
        // attach only after initialViews returns.
        adapterDataObserver?.let { adapter.registerAdapterDataObserver(it) }
        adapter.setListener { key, data -> handleAdapterListener(key, data) }
    }

    private fun loadData() {
        // This only dispatches the action; the results reach the adapter through the
        // ExploreRepository LiveData observed in onViewCreated.
        ExploreStore.dispatch(ExploreByLanguageAction(true, language))
    }

    private fun handleAdapterListener(key: String, data: Any?) {
        // Only the item_popular_click key is handled. Other keys, and data that is not a
        // LiveItemPageBean, are ignored.
        when (key) {
            "item_popular_click" -> {
                (data as? LiveListPageBean.LiveItemPageBean)?.let {
                    openLiveAudience(it)
                }
            }
        }
    }

    private fun openLiveAudience(data: LiveListPageBean.LiveItemPageBean) {
        analyticsReport("LiveCli")
        // When the fragment is detached there is no activity, so nothing is opened, although the
        // analytics event has already been reported.
        activity?.let {
            ULiveAudienceActivity.startLiveWithRefer(it, data, 0, language)
        }
    }
}
