/*
 * Shows a dialog that lists the members of one room, identified by the room number passed in
 * through newInstance. It shares an activity-scoped view model and asks it for members on creation
 * and on pull-to-refresh. In onViewCreated it observes three streams keyed by room number: the
 * total count, the paged member list and the load status that drives the refresh spinner. Tapping
 * a member opens the detail dialog and dismisses this one. Listeners and the adapter observer are
 * attached in initViews and detached in onDestroyView.
 */
package com.velmenia.live.business.live.multiaudio.roominfo.memberlist

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.member.LiveMultiAudioMemberDetailDialogFragment
import com.velmenia.live.business.live.video.roominfo.memberlist.LiveMemberListViewModel
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.UserListBean
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.widgets.RefreshLayout
import app.live.MemberListAdapter
import app.live.LoadStatusUtils.isLoading

class LiveMultiAudioMemberListDialogFragment : PureBaseDialogFragment() {
    /**
     * Read lazily from the arguments, so the fragment must be built with newInstance; without that
     * argument bundle the !! throws on first use.
     */
    private val roomNo by lazy {
        arguments!!.getInt("extra_room_no")
    }

    /**
     * Scoped to the activity rather than this fragment, so the same view model instance is shared
     * with other fragments of that activity and outlives this dialog.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel::class.java)
    }

    private val lightSpan by lazy { ForegroundColorSpan("#333333".parseColor()) }

    private val viewers by lazy { getString(R.string.viewers) }

    private val adapter by lazy { MemberListAdapter() }

    companion object {
        fun newInstance(roomNo: Int): LiveMultiAudioMemberListDialogFragment {
            val fragment = LiveMultiAudioMemberListDialogFragment()
            fragment.arguments = Bundle().also {
                it.putInt("extra_room_no", roomNo)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request starts before any view exists; the observers registered in onViewCreated are
        // what bring the results onto the screen.
        loadMembers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_list_dialog, container, false)
    }

    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    private fun initViews() {
        adapterDataObserver = RecyclerAdapterDataObserver(requireView().findViewById<RecyclerView>(R.id.recyclerView))

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener { loadMembers() }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.itemAnimator = null
            it.adapter = adapter
            adapterDataObserver?.also { observer -> adapter.registerAdapterDataObserver(observer) }
        }

        adapter.setListener(this::handleAdapterListener)
    }

    /**
     * The adapter is a fragment field that outlives the view, so its observer and listener are
     * detached here; this happens before super, while requireView still returns the view.
     */
    override fun onDestroyView() {
        adapterDataObserver?.also { adapter.unregisterAdapterDataObserver(it) }
        adapter.setListener(null)
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // The map holds counts per room, and only this room's entry updates the text; a null map
        // or missing entry leaves it unchanged.
        viewModel.totalCount.observe(this, Observer { map ->
            map?.get(roomNo)?.also { count -> showViewersCount(count) }
        })
        viewModel.pagedMembers(roomNo).observe(this, Observer { adapter.submitList(it) })
        // The spinner shows only while this room's status reports loading; a null map or missing
        // entry hides it.
        viewModel.resetLoadStatus(roomNo).observe(this, Observer { map ->
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing =
                    map?.get(roomNo)?.isLoading() == true
        })
    }

    private fun loadMembers() {
        // Used both for the first load and for pull-to-refresh, with the same arguments each time.
        viewModel.request(true, 0, roomNo)
    }

    @SuppressLint("SetTextI18n")
    private fun showViewersCount(count: Int) {
        // For count 12 the text is "12 " plus the viewers string, and the span covers 0 to 2; a
        // negative count also colors its minus sign.
        requireView().findViewById<TextView>(R.id.viewersCount).also {
            val str = "$count $viewers"
            // Colors only the number at the start of the text
            it.text = SpannableString(str).also { span ->
                span.setSpan(lightSpan, 0, count.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Any other action, or data that is not a ContentBean, is ignored.
     */
    fun handleAdapterListener(action: String, data: Any?) {
        when (action) {
            "adapter_item_clicked" -> {
                (data as? UserListBean.ContentBean)?.also { openMemberDetail(it) }
            }
        }
    }

    fun openMemberDetail(user: UserListBean.ContentBean) {
        "ContributesListCli".analyticsReport()

        // When the fragment has no activity, no detail dialog opens and this dialog stays. The
        // state-loss variant lets dismissal proceed even after state has been saved.
        activity?.also {
            LiveMultiAudioMemberDetailDialogFragment
                    .newInstance(roomNo, user.id)
                    .show(it.supportFragmentManager)
            dismissAllowingStateLoss()
        }
    }

}
