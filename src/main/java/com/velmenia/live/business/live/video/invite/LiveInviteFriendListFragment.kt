/*
 * Shows the friend invite list. It takes LiveInviteFriendListViewModel from the activity, so
 * fragments of that activity share one instance and its state. It submits each PagedList to the
 * adapter and mirrors the load status in the refresh spinner.
 */
package com.velmenia.live.business.live.video.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.DelayedLoadFragment
import app.live.LiveInviteMemberAdapter
import app.live.LoadStatusUtils
import androidx.lifecycle.Observer
import app.live.InviteSelectionChangedEvent
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import kotlinx.android.synthetic.main.fragment_live_multi_audio_rank_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveInviteFriendListFragment : DelayedLoadFragment() {
    /**
     * Activity scope lets the loaded list outlive recreation of this fragment while the activity
     * lives.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(
            LiveInviteFriendListViewModel::class.java
        )
    }

    private val adapter: LiveInviteMemberAdapter by lazy { LiveInviteMemberAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
    }

    private fun setupViews() {
        // Pull-to-refresh reloads from page 1 and clears the spinner right away. After that, the
        // loadStatus observer sets the spinner from the view model's status whenever it changes.
        refreshLayout.setOnRefreshListener {
            requestFirstPage()
            refreshLayout?.setRefreshing(false)
        }
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            // With no item animator, notifyDataSetChanged rebinds rows without change animations.
            itemAnimator = null
            adapter = this@LiveInviteFriendListFragment.adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before any view exists; LiveData hands the latest result to the observers
        // added in onViewCreated.
        requestFirstPage()
    }

    override fun onDestroyView() {
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InviteSelectionChangedEvent) {
        adapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Selection events arrive only while resumed. onResume rebinds every row to pick up
        // changes made while paused.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(it))
        })
        viewModel.pagedList.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

    private fun requestFirstPage() {
        viewModel.requestInviteFriend(true)
    }


}
