/*
 * Shows the PK live list in a pull-to-refresh RecyclerView and opens a live room when an item is
 * tapped. A reload is a dispatch of InitialAction(true) to HomeStore, made once on create, on
 * pull-to-refresh, and when StartupViewModel emits tip event 2. The rows arrive through
 * PkListViewModel.pagedList, and pkLoading drives the spinner. Both view models belong to the host
 * activity, so other fragments of that activity share them. The listeners and the data observer
 * are attached in setupViews and detached in onDestroyView.
 */
package com.velmenia.live.business.home.pk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.DelayedLoadFragment
import app.live.HomePkAdapter
import app.live.InitialAction
import app.live.PkListViewModel
import app.live.StartupViewModel
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.LiveListPageBean
import kotlinx.android.synthetic.main.fragment_pk.*

class PKFragment : DelayedLoadFragment() {
    // A new one is built for each view in setupViews and registered on the adapter, which outlives
    // the view, so it has to be unregistered when the view goes.
    private var dataObserver: RecyclerAdapterDataObserver? = null
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(PkListViewModel::class.java) }
    private val indexViewModel by lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }
    private val adapter by lazy { HomePkAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once for each fragment instance, before any view exists; the data reaches the list
        // later, when onViewCreated observes pagedList.
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pk, container, false)
    }

    override fun onDestroyView() {
        adapter.setListener(null)
        dataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        refreshLayout.setOnRefreshListener(null)
        // The adapter lives as long as the fragment, so detaching it here lets the destroyed
        // RecyclerView drop its own observer on that adapter.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The value 2 here, in onResume and in the tipEvents check must stay the same, because
        // this list's tip events are matched on it.
        indexViewModel.markShown(2)
    }

    override fun onResume() {
        super.onResume()
        indexViewModel.onTipRequested(2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
        viewModel.pkLoading.observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = it.isLoading()
        })

        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer {
            if (it == 2) {
                recyclerView.scrollToPosition(0)
                refresh()
            }
        })
    }

    private fun setupViews() {
        dataObserver = RecyclerAdapterDataObserver(recyclerView)

        refreshLayout.setOnRefreshListener {
            refresh()
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(recyclerView.context)
            itemAnimator = null
            adapter = this@PKFragment.adapter
        }

        dataObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }
        adapter.setListener(::handleAdapterListener)
    }

    private fun refresh() {
        HomeStore.dispatch(InitialAction(true))
    }

    private fun handleAdapterListener(action: String, obj: Any?) {
        when (action) {
            "item_pk_click" -> {
                // A payload of any other type, or null, is ignored.
                val bean = obj as? LiveListPageBean.LiveItemPageBean
                bean?.let {
                    openLiveRoom(it)
                }
            }
        }
    }

    private fun openLiveRoom(bean: LiveListPageBean.LiveItemPageBean) {
        analyticsReport("LiveCli")
        analyticsReport("PKListCli")
        activity?.let {
            ULiveAudienceActivity.startLiveWithRefer(it, bean, 4)
        }
    }

}
