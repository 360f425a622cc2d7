/*
 * Shows one room's rank list inside a refreshable RecyclerView, with the room number taken from
 * the fragment arguments. Requests go through a view model scoped to the activity, on create and
 * on pull-to-refresh. That view model's per-room load-status map drives the refresh spinner, and
 * its per-room paged list feeds the adapter. Tapping a row opens that member's detail dialog and
 * posts an event to dismiss the rank dialog.
 */
package com.velmenia.live.business.live.multiaudio.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import app.live.LiveMultiAudioRankAdapter
import app.live.LoadStatusUtils
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.widgets.RefreshLayout

class LiveMultiAudioRank2List1Fragment : DelayedLoadFragment() {

    companion object Factory {
        /**
         * The room number is stored under the key that roomNo reads; a fragment built without this
         * has null arguments, so the first read of roomNo throws.
         */
        fun newInstance(roomNo: Int): LiveMultiAudioRank2List1Fragment {
            val fragment = LiveMultiAudioRank2List1Fragment()
            val bundle = Bundle()
            bundle.putInt("extra_room_no", roomNo)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val roomNo : Int by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    /**
     * Scoped to the activity, so fragments for different rooms share one instance, which is why
     * load status and lists are looked up by roomNo.
     */
    private val viewModel : LiveMultiAudioRank2List1ViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRank2List1ViewModel::class.java)
    }
    private val adapter : LiveMultiAudioRankAdapter by lazy {
        LiveMultiAudioRankAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts before any view exists; its results reach the screen once the
        // observers in onViewCreated attach.
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
    }

    override fun onDestroyView() {
        // The adapter is a fragment field that outlives the view, so its listener is cleared along
        // with the refresh listener; setupViews sets both again when the view is recreated.
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        adapter.setListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Statuses for other rooms in the shared map are skipped, and the spinner is left
                // unchanged when this room has no entry.
                val loadStatus = it[roomNo]
                if (loadStatus != null) {
                    requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = LoadStatusUtils.isLoading(loadStatus)
                }
            }
        })
        viewModel.pagedList(roomNo).observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

    private fun setupViews() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter

        adapter.setListener { identifier, data ->
            handleAdapterListener(identifier, data)
        }
    }

    private fun loadData() {
        viewModel.requestRank(initial = true, roomNo = roomNo)
    }

    private fun showMemberDetail(memberId: Int) {
        analyticsReport("ContributesListCli")
        activity?.let {
            LiveMultiAudioMemberDetailDialogFragment
                    .newInstance(roomNo, memberId)
                    .show(it.supportFragmentManager)
            postEvent(DismissRankDialogEvent())
        }
    }

    private fun handleAdapterListener(identifier: String, data: Any?) {
        // Only "adapter_item_clicked" carrying a RankInfo acts; other identifiers or data types
        // are ignored.
        when (identifier) {
            "adapter_item_clicked" -> (data as? RankInfo)?.let { info ->
                showMemberDetail(info.receiveMemberId)
            }
        }
    }

}
