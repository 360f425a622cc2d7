/*
 * Shows one room's paged rank list in a pull-to-refresh RecyclerView, backed by a view model
 * shared through the host activity. A rank request is made when the fragment is created and again
 * on each pull. The view model's per-room loading map drives the refresh spinner, and its paged
 * list feeds the adapter. Tapping a row opens that member's detail dialog and posts an event to
 * dismiss the rank dialog.
 */
package com.velmenia.live.business.live.multiaudio.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import app.live.LiveMultiAudioRankAdapter
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.widgets.RefreshLayout

class LiveMultiAudioRank2List2Fragment : DelayedLoadFragment() {

    companion object {
        fun newInstance(roomNo: Int) =
                LiveMultiAudioRank2List2Fragment().apply {
                    arguments = Bundle().apply {
                        putInt("extra_room_no", roomNo)
                    }
                }
    }

    /**
     * Scoped to the activity, so every fragment there shares one instance; this is why loading
     * state and pages are looked up by roomNo.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity())
                .get(LiveMultiAudioRank2List2ViewModel::class.java)
    }

    private val adapter by lazy { LiveMultiAudioRankAdapter() }

    private val roomNo by lazy {
        // Throws if the fragment was built without newInstance, because arguments would then be
        // null.
        arguments!!.getInt("extra_room_no")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        viewModel.loading.observe(viewLifecycleOwner) {
            // Only this room's entry updates the spinner, and a missing map or entry leaves it
            // unchanged.
            it?.get(roomNo)?.let { state ->
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing = state.isLoading()
            }
        }
        viewModel.getPagedRank(roomNo).observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
    }

    private fun setUpViews() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener { refreshList() }

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null
            adapter = this@LiveMultiAudioRank2List2Fragment.adapter
            // Only "adapter_item_clicked" with RankInfo data is acted on, opening the row's
            // receiveMemberId; other types or data are ignored.
            this@LiveMultiAudioRank2List2Fragment.adapter.setListener { type, data ->
                when (type) {
                    "adapter_item_clicked" -> (data as? RankInfo)?.run { showMemberDetail(receiveMemberId) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requesting here rather than in onViewCreated means recreating the view does not request
        // again.
        refreshList()
    }

    private fun refreshList() {
        viewModel.requestRank(true, roomNo)
    }

    override fun onDestroyView() {
        // Detaches the refresh listener so the layout no longer calls back into this fragment.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun showMemberDetail(memberId: Int) {
        analyticsReport("ContributesListCli")
        activity?.let {
            LiveMultiAudioMemberDetailDialogFragment.newInstance(roomNo, memberId)
                .show(it.supportFragmentManager)
            // Posted only when an activity is attached, after the detail dialog has been shown.
            postEvent(DismissRankDialogEvent())
        }
    }

}
