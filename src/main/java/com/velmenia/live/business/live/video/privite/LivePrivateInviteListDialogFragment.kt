/*
 * Shows a paged list of private invite requests in a dialog, with an agree action on each row.
 * onViewCreated starts the first-page request, then wires the refresh layout, the list and the
 * adapter callback. It then observes the view model: loadStatus drives the refresh spinner and
 * pagedList feeds the adapter. Agree clicks come back from rows as a type string plus an id and
 * are passed on to the view model.
 */
package com.velmenia.live.business.live.video.privite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.PrivateInviteAdapter
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.widgets.RefreshLayout

class LivePrivateInviteListDialogFragment : PureBaseDialogFragment() {

    companion object {
        private const val EXTRA_ROOM_NO = "extra_room_no"

        fun newInstance(roomNo: Int): LivePrivateInviteListDialogFragment {
            return LivePrivateInviteListDialogFragment().apply {
                arguments = Bundle().apply { putInt(EXTRA_ROOM_NO, roomNo) }
            }
        }
    }

    /**
     * Reads the value that newInstance put in the arguments; the !! throws if the fragment has no
     * arguments bundle.
     */
    private val roomNo: Int by lazy { arguments?.getInt(EXTRA_ROOM_NO)!! }
    private val viewModel by lazy { ViewModelProviders.of(this).get(LivePrivateInviteListViewModel::class.java) }
    private val adapter by lazy { PrivateInviteAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_private_invite_list_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadFirstPage()
        initViews();
        // The spinner follows the view model's load status, so it shows while a first-page load
        // runs and hides on success or failure.
        viewModel.loadStatus.observe(this, Observer {
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = isLoading(it)
        })
        viewModel.pagedList.observe(this, Observer {
            adapter.submitList(it)
        })
    }

    private fun reloadFirstPage() {
        viewModel.requestPrivateInviteList(isFirstPage = true)
    }

    private fun initViews() {
        // The pull indicator is hidden at once; if a new first-page load starts, the loadStatus
        // observer turns it back on.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            view?.findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
            reloadFirstPage()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = this@LivePrivateInviteListDialogFragment.adapter
        }

        adapter.setListener(::handleAdapterListener)
    }

    /**
     * Only the agree type is handled. Its data is the row's member id as a String, as the view
     * holder sends it, and any other type is ignored.
     */
    private fun handleAdapterListener(type: String, data: Any?) {
        when (type) {
            "item_live_private_invite_agree" -> viewModel.agreeInvite(data as String)
        }
    }

}
