/*
 * Shows the friend list. The fragment shares an activity-scoped ContactFriendsViewModel, asks it
 * for data, and binds its LiveData to the refresh spinner and the paged adapter. The first request
 * runs in onCreate, before any view exists. The observers attached in onViewCreated then deliver
 * the latest status and list. Between onResume and onPause it is registered on EventBus, and each
 * ContactRefreshEvent, and each resume, redraws all rows. A row click with a non-null context
 * opens UnicoPersonalInfoActivity for the clicked member.
 */
package com.velmenia.live.business.contact.friend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.redux.LoadStatus
import kotlinx.android.synthetic.main.fragment_contact_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.live.ContactRefreshEvent as AdapterRefreshEvent
import app.live.ContactFriendAdapter as ContactFriendsAdapter
import app.live.DelayedLoadFragment
import app.live.LoadStatusUtils
import app.live.UWrapper

class ContactFriendsFragment : DelayedLoadFragment() {

    private val viewModel: ContactFriendsViewModel by lazy {
        // Scoped to the activity, so any fragment of that activity asking for this class gets the
        // same instance and data.
        ViewModelProviders.of(requireActivity()).get(ContactFriendsViewModel::class.java)
    }

    private val adapter: ContactFriendsAdapter by lazy {
        ContactFriendsAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not each time the view is rebuilt. The LiveData
        // observers attached later receive whatever the request produced.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contact_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialViews()
        // Using viewLifecycleOwner removes these observers in onDestroyView, so a rebuilt view
        // does not get duplicate observers.
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer<LoadStatus> {
            refreshLayout.isRefreshing = LoadStatusUtils.isLoading(it)
        })
        viewModel.pagedList.observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> {
            adapter.submitList(it)
        })

    }

    private fun initialViews() {
        refreshLayout.setOnRefreshListener {
            // The spinner is cleared right away. The loadStatus observer turns it back on whenever
            // LoadStatusUtils.isLoading reports a load in progress.
            refreshLayout?.isRefreshing = false
            loadData()
        }

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // A null item animator means the full-list redraws from notifyDataSetChanged run without
        // change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setListener { s, o -> handleAdapterListener(s, o) }
    }

    override fun onDestroyView() {
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun loadData() {
        viewModel.requestContactFriends(true)
    }

    private fun handleAdapterListener(action: String, data: Any?) {
        when (action) {
            "item_friend_item_click" -> {
                // A missing context ends the click quietly. The payload is expected to be the
                // memberId as an Int.
                UnicoPersonalInfoActivity.start(context ?: return, data as Int)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause keeps the calls paired. A second register
        // call without an unregister would make EventBus throw.
        EventBus.getDefault().register(this)
        // Events posted while paused are not received, so rows are redrawn on resume.
        adapter.notifyDataSetChanged()

    }

    /**
     * MAIN mode delivers the event on the main thread, where the adapter may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdapterRefreshEvent) {
        adapter.notifyDataSetChanged()
    }


    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
