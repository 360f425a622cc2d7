/*
 * Displays a room's PK invites as a paged list inside a dialog. Loading starts in onCreate and on
 * each pull-to-refresh, when the activity-scoped view model is asked for an initial load of
 * roomNo. The view model's paged list for that room is logged by InvitesObserver and handed to the
 * adapter. A RecyclerAdapterDataObserver is attached in initViews and detached in onDestroyView,
 * so those two steps must stay paired.
 */
package com.velmenia.live.business.live.video.pk

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.UWrapper
import app.live.LivePKInviteAdapter
import com.velmenia.live.R
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_pk_invite.*

class LivePkInviteDialogFragment : PureBaseDialogFragment() {
    companion object {
        private const val EXTRA_ROOM_NO = "extra_room_no"
    }

    // The !! fails only when no arguments were set; a bundle without the key gives 0.
    private val roomNo: Int by lazy {
        arguments?.getInt(EXTRA_ROOM_NO)!!
    }

    // Scoped to the activity, so this view model and its data are shared with other fragments of
    // that activity and outlive this dialog.
    private val viewModel: LivePKInviteViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LivePKInviteViewModel::class.java)
    }
    private val adapter: LivePKInviteAdapter by lazy { LivePKInviteAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_pk_invite, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This load is requested once per fragment instance, not once per view, so a recreated
        // view does not reload by itself.
        loadInvites()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refreshLayout.setOnRefreshListener(null)
        // The fragment holds the adapter, and the adapter outlives the view, so the observer built
        // around the old RecyclerView is removed here.
        dataObserver?.also { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Because also returns the same LiveData, it gets two observers: one only logs the list
        // size and the other submits the list to the adapter. Both stop with the view's lifecycle.
        viewModel.getPagedList(roomNo).also { it.observe(viewLifecycleOwner, InvitesObserver) }
            .observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        // Posts two sample invites with a delay
        Handler().postDelayed({
            // The second update fires about 6 seconds after the view is created: 4000 ms plus 2000
            // ms.
            viewModel.postInviteUpdate(roomNo, LivePKInviteInfo(5, "f"))
            Handler().postDelayed({
                viewModel.postInviteUpdate(roomNo, LivePKInviteInfo(7, "q"))
            }, 2000)
        }, 4000)
    }

    private var dataObserver: RecyclerAdapterDataObserver? = null

    private fun initViews() {
        dataObserver = RecyclerAdapterDataObserver(recyclerView)
        refreshLayout.setOnRefreshListener { loadInvites() }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        dataObserver?.also { adapter.registerAdapterDataObserver(it) }
        adapter.setCallback(::handleAdapterListener)
    }

    private fun handleAdapterListener(tag: String, data: Any?) {
        when (tag) {
            "item_pk_invite_click" -> {
                val info = data as? LivePKInviteInfo
            }
        }
    }

    private fun loadInvites() {
        viewModel.postInitialLoad(roomNo)
    }

    private object InvitesObserver : Observer<PagedList<UWrapper>> {
        override fun onChanged(t: PagedList<UWrapper>) {
            logDebug("pkInvites observe ${t.size}")
        }
    }
}
