/*
 * Shows one ranking list, chosen by room number and type, with pull-to-refresh. Tapping an entry
 * opens that member's detail dialog. Both view models are scoped to the activity, so every rank
 * page shares one LiveRankListViewModel and picks its own data by roomNo and type. Tapping an
 * entry also posts DismissRankDialogEvent, which closes the parent dialog.
 */
package com.velmenia.live.business.live.video.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import app.live.LiveMultiAudioRankAdapter
import app.live.LoadStatusUtils
import app.live.RoomMemberInfo
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import kotlinx.android.synthetic.main.fragment_live_multi_audio_rank_list.*

class LiveRank3ListFragment : DelayedLoadFragment() {

    companion object {

        fun newInstance(roomNo: Int, type: Int): LiveRank3ListFragment {

            LiveRank3ListFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                    putInt("extra_type", type)
                }
            }.also {
                return it
            }
        }

    }

    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRankListViewModel::class.java)
    }

    private val roomNo by lazy {
        arguments?.getInt("extra_room_no")!!
    }
    private val type by lazy {
        arguments?.getInt("extra_type")!!
    }

    private val adapter by lazy {
        LiveMultiAudioRankAdapter()
    }

    // Holds the roomInfo entry for roomNo. It stays null until an entry arrives, and a later null
    // or missing entry keeps the last value.
    private var selectedItem: RoomMemberInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request is made at creation rather than at view creation. A page whose view is
        // rebuilt therefore does not request again unless the user pulls to refresh.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_list, container, false)
    }

    override fun onDestroyView() {
        // Clears the listener before the view goes, so the layout no longer holds a lambda that
        // refers to this fragment.
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            run refreshing@{
                it ?: return@refreshing
                // Loading statuses live in one shared map keyed per page. A null map or no entry
                // for this page leaves the spinner unchanged.
                val status = it[viewModel.keyOf(roomNo, type)] ?: return@refreshing
                refreshLayout.isRefreshing = LoadStatusUtils.isLoading(status)
            }
        })
        roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            run selected@ {
                selectedItem = it?.get(roomNo) ?: return@selected
            }
        })
        viewModel.getRankList(roomNo, type).observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
    }

    private fun loadData() {
        viewModel.requestRank(roomNo, type)
    }

    private fun initialViews() {
        refreshLayout.setOnRefreshListener {
            loadData()
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // With no item animator, list updates appear without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapter.setListener(::handleAdapterListener)
    }

    private fun handleAdapterListener(key: String, value: Any?) {
        // Only "adapter_item_clicked" with a RankInfo value is handled. That entry's
        // receiveMemberId becomes the member to show; any other key or value is ignored.
        when (key) {
            "adapter_item_clicked" -> {
                (value as? RankInfo)?.apply {
                    showMemberDetail(receiveMemberId)
                }
            }
        }
    }

    private fun showMemberDetail(memberId: Int) {
        "ContributesListCli".analyticsReport()
        activity?.apply {
            // The detail dialog opens only once both the room entry and its liveItem are known.
            selectedItem?.apply {
                liveItem?.apply {
                    LiveMemberDetailDialogFragment.newInstance(
                        roomNo,
                        identity,
                        memberId
                    ).show(supportFragmentManager)
                }
            }
            // Posted whenever an activity is attached, even when no detail dialog was shown, so
            // the rank dialog closes either way.
            postEvent(DismissRankDialogEvent())
        }
    }

}
