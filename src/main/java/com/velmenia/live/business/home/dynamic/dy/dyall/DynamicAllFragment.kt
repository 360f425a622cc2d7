/*
 * Shows a paged feed of dynamic square entries in a RecyclerView with pull-to-refresh, backed by
 * DynamicAllViewModel. Loading is requested in onCreate and again in onViewCreated. The view
 * model's pagedList is fed into the adapter and its loadStatus drives the refresh spinner, both
 * observed through the view lifecycle. Adapter events arrive as an action string plus a value and
 * open a profile, detail, live room or private chat, or otherwise send a follow request. The
 * listeners and the data observer attached in initListViews are detached in onDestroyView.
 */
package com.velmenia.live.business.home.dynamic.dy.dyall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager

import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.DynamicDetailActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

import app.live.DelayedLoadFragment
import app.live.DynamicSquareAdapter as DynamicAllSquareAdapter
import app.live.UWrapper
import app.live.ViewHelper
import app.live.LoadStatusUtils.isLoading

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.fragment_dynamic_following.*

class DynamicAllFragment : DelayedLoadFragment() {

    // Scoped to the fragment through ViewModelProviders.of(this), so it keeps its data when the
    // view is destroyed and recreated.
    private val viewModel by lazy { ViewModelProviders.of(this).get(DynamicAllViewModel::class.java) }

    // The adapter outlives each view, so everything hooked onto it must be removed in
    // onDestroyView.
    private val allSquareAdapter by lazy { DynamicAllSquareAdapter() }
    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onViewCreated calls loadData again, so the first view creation sends two
        // requestDynamicSquare(true) calls.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_following, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)
        initListViews()

        // Observing with viewLifecycleOwner ends the subscription with the view, so a recreated
        // view does not stack extra observers.
        viewModel.pagedList.observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> {
            allSquareAdapter.submitList(it)
        })
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer<LoadStatus> {
            refreshLayout.setRefreshing(it.isLoading)
        })
        loadData()
    }

    private fun initListViews() {
        recyclerView.let {
            adapterDataObserver = RecyclerAdapterDataObserver(it)
            it.layoutManager = LinearLayoutManager(it.context)
            it.itemAnimator = null
            it.adapter = allSquareAdapter
        }

        // This same instance is unregistered in onDestroyView.
        adapterDataObserver?.let { allSquareAdapter.registerAdapterDataObserver(it) }

        allSquareAdapter.setListener(::handleAdapterListener)

        refreshLayout.setOnRefreshListener {
            // The spinner is cleared at once. The loadStatus observer turns it back on while
            // isLoading is true.
            refreshLayout?.isRefreshing = false
            loadData()
        }
    }

    override fun onDestroyView() {
        allSquareAdapter.setListener(null)
        adapterDataObserver?.let { allSquareAdapter.unregisterAdapterDataObserver(it) }
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    private fun loadData() {
        viewModel.requestDynamicSquare(true)
    }

    private fun openPersonalInfo(id: Int) {
        UnicoPersonalInfoActivity.start(requireContext(), id)
    }

    // The value is cast to the type each action expects, and a wrong type throws
    // ClassCastException. Any action not listed here reaches else and is handled as a follow on a
    // DynamicSquareBean.
    private fun handleAdapterListener(action: String, value: Any?) {
        when (action) {
            "item_info_click" -> {
                openPersonalInfo(value as Int)
            }
            "item_square_click" -> {
                openDynamicDetail(value as DynamicSquareBean)
            }
            "item_live_click" -> {
                openLiveRoom(value as LiveListPageBean.LiveItemPageBean)
            }
            "item_chat_click" -> {
                openChat(value as DynamicSquareBean)
            }
            else -> {
                viewModel.followUser(value as DynamicSquareBean)
            }
        }
    }

    private fun openChat(bean: DynamicSquareBean) {
        val bundle = Bundle()
        bundle.putString("memberId", bean.memberId.toString())
        // memberId travels as a string extra, and a null nickName becomes an empty conversation
        // title.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, bean.rongCloudId, bean.nickName ?: "", bundle)
    }

    private fun openLiveRoom(bean: LiveListPageBean.LiveItemPageBean) {
        // When the fragment has no activity, nothing opens.
        activity?.let { ULiveAudienceActivity.startLiveWithRefer(it, bean) }

    }

    private fun openDynamicDetail(bean: DynamicSquareBean) {
        context?.let { DynamicDetailActivity.start(it, bean.memberId, bean.dynamicId) }
    }

}
