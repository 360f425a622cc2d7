/*
 * Shows one paged rank list for a multi-audio room, picked by the room number and rank type in the
 * fragment arguments. The ViewModel belongs to the activity, so other fragments in that activity
 * share it. This fragment asks it to load in onCreate and again on pull-to-refresh. Once the view
 * exists, it watches the loading-status map and the paged list. Tapping a row opens the member
 * detail dialog and posts an event that dismisses the rank dialog.
 */
package com.velmenia.live.business.live.multiaudio.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import app.live.LiveMultiAudioRankAdapter
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.widgets.RefreshLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class LiveMultiAudioRank3ListFragment : DelayedLoadFragment() {
	
	companion object {
		/**
		 * Create the fragment through this method, because the lazy roomNo and type fields read
		 * these two argument keys.
		 */
		fun newInstance(roomNo: Int, type: Int): LiveMultiAudioRank3ListFragment {
			val fragment = LiveMultiAudioRank3ListFragment()
			val bundle = Bundle()
			bundle.putInt("extra_room_no", roomNo)
			bundle.putInt("extra_type", type)
			fragment.arguments = bundle
			return fragment
		}
	}
	
	private val roomNo: Int by lazy {
		// The !! throws only when the fragment has no arguments at all; a missing key yields 0.
		arguments?.getInt("extra_room_no")!!
	}
	
	private val type: Int by lazy {
		arguments?.getInt("extra_type")!!
	}
	
	private val viewModel by lazy {
		ViewModelProviders.of(requireActivity()).get(LiveMultiAudioRankListViewModel::class.java)
	}
	
	private val adapter by lazy { LiveMultiAudioRankAdapter() }
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The load starts in onCreate, not onViewCreated, so recreating the view does not request
		// again; only pull-to-refresh reloads.
		loadRankList()
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		initialViews()
		
		viewModel.loading.observe(viewLifecycleOwner, Observer<Map<String, LoadStatus>> { status ->
			status?.get(viewModel.rankKey(roomNo, type))?.let {
				requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing = it.isLoading
			}
		})
		
		viewModel.rankPagedList(roomNo, type).observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> { rankList ->
			adapter.submitList(rankList)
		})
	}
	
	override fun onDestroyView() {
		requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
		super.onDestroyView()
	}
	
	private fun loadRankList() {
		viewModel.requestRank(roomNo, type)
	}

	private fun openMemberDialog(memberId: Int) {
		analyticsReport("ContributesListCli")
		activity?.let {
			LiveMultiAudioMemberDetailDialogFragment.newInstance(roomNo, memberId)
				.show(it.supportFragmentManager)
			// The event is posted only when an activity is attached, after the dialog has been
			// shown.
			postEvent(DismissRankDialogEvent())
		}
	}
	
	private fun initialViews() {
		val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
		refreshLayout.setOnRefreshListener { loadRankList() }
		
		val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
		recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
		recyclerView.itemAnimator = null
		recyclerView.adapter = adapter
		adapter.setListener(::handleAdapterListener)
	}
	
	private fun handleAdapterListener(event: String, data: Any?) {
		when (event) {
			"adapter_item_clicked" -> (data as? RankInfo)?.run {
				openMemberDialog(receiveMemberId)
			}
		}
	}
}
