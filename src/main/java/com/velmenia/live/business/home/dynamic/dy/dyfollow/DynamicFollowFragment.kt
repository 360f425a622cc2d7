/*
 * Shows the feed of followed users: the fragment takes a paged list and a load status from
 * DynamicFollowViewModel and feeds them to a DynamicAdapter inside a pull-to-refresh list. Loading
 * starts in onCreate through refreshData, before any view exists, and the unread-message request
 * runs again on every resume. The adapter and view model live as long as the fragment, while
 * observers and listeners are attached in onViewCreated and removed in onDestroyView. Adapter
 * clicks arrive as an action string plus an untyped extra and are routed to other screens.
 */
package com.velmenia.live.business.home.dynamic.dy.dyfollow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.DelayedLoadFragment
import app.live.DynamicAdapter
import app.live.EventDynamicMessage
import app.live.LoadStatusUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.ViewHelper
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.DynamicDetailActivity
import com.velmenia.live.business.home.dynamic.MessageDynamicActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.dynamic.DynamicSquareBean
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.fragment_dynamic_following.*
import org.greenrobot.eventbus.EventBus

class DynamicFollowFragment : DelayedLoadFragment() {

    /**
     * The view model is scoped to the fragment rather than its view, so loaded data survives view
     * recreation, and the lazy delegate lets onCreate use it early.
     */
    private val squareViewModelDelegate = lazy { ViewModelProviders.of(this).get(DynamicFollowViewModel::class.java) }
    private val squareViewModel by squareViewModelDelegate

    /**
     * The adapter is kept across view recreations, which is why onDestroyView removes its listener
     * and data observer.
     */
    private val followSquareAdapterDelegate = lazy { DynamicAdapter() }
    private val followSquareAdapter by followSquareAdapterDelegate
    private var adapterDataObserver : RecyclerAdapterDataObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        refreshData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_following, container, false)
    }

    /**
     * Removes the adapter's links to this view and the refresh listener before super.onDestroyView
     * runs.
     */
    override fun onDestroyView() {
        followSquareAdapter.setListener(null)

        adapterDataObserver?.let {
            followSquareAdapter.unregisterAdapterDataObserver(it)
        }

        refreshLayout.setOnRefreshListener(null)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        squareViewModel.requestFollowNewMessage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewHelper.setUpView(view)

        initialViews()

        // These observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again on the next onViewCreated.
        squareViewModel.getPagedList().observe(viewLifecycleOwner, Observer {
            followSquareAdapter.submitList(it)
        })

        squareViewModel.getLoadStatus().observe(viewLifecycleOwner, Observer {
            refreshLayout.isRefreshing = LoadStatusUtils.isLoading(it)
        })
    }

    /**
     * Only calls the view model, so it can run from onCreate before the view exists, as well as on
     * pull-to-refresh.
     */
    fun refreshData() {
        squareViewModel.requestFollowNewMessage()
        squareViewModel.requestFollowLive()
        squareViewModel.requestDynamicSquare(true)
    }

    private fun openPersonalInfo(memberId: Int) {
        UnicoPersonalInfoActivity.start(requireContext(), memberId)
    }

    // Dispatches the click actions reported by the adapter
    private fun handleAdapterListener(action: String, extra: Any?) {
        // Unknown actions and extras of the wrong type do nothing because each branch casts with
        // as?; for example, "item_chat_click" with an Int extra is ignored.
        when (action) {
            "item_info_click" -> {
                (extra as? Int)?.let {
                    openPersonalInfo(it)
                }
            }

            "ITEM_CLICK_NEW_MESSAGE" -> {
                context?.run {
                    MessageDynamicActivity.start(this)
                }
                // The unread count is reset twice: a sticky event with 0 goes to current and later
                // subscribers, and the view model clears the unread item in this list.
                EventBus.getDefault().postSticky(EventDynamicMessage(0))

                squareViewModel.updateUnreadMessageItem(0)
            }

            "item_chat_click" -> {
                (extra as? DynamicSquareBean)?.let {
                    startChat(it)
                }
            }

            "item_square_click" -> {
                (extra as? DynamicSquareBean)?.let {
                    openDynamicDetail(it)
                }
            }

            "item_live_click" -> {
                (extra as? LiveListPageBean.LiveItemPageBean)?.let {
                    openLiveRoom(it)
                }
            }
        }
    }

    private fun startChat(dynamic: DynamicSquareBean) {
        val bundle = Bundle()
        bundle.putString("memberId", dynamic.memberId.toString())
        // The member id is passed as a string in the bundle, and a null nickname becomes an empty
        // title.
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, dynamic.rongCloudId, dynamic.nickName
                ?: "", bundle)
    }

    private fun openDynamicDetail(dynamic: DynamicSquareBean) {
        context?.run {
            DynamicDetailActivity.start(this, dynamic.memberId, dynamic.dynamicId)
        }
    }

    private fun openLiveRoom(liveItemPageBean: LiveListPageBean.LiveItemPageBean) {
        activity?.let {
            ULiveAudienceActivity.startLiveWithRefer(
                    it, liveItemPageBean)
        }
    }


    private fun initialViews() {
        recyclerView.let {
            adapterDataObserver = RecyclerAdapterDataObserver(it)
        }

        refreshLayout.setOnRefreshListener {
            // The spinner is cleared at once, and the load-status observer turns it on again if a
            // load starts.
            this.refreshLayout?.isRefreshing = false
            refreshData()
        }

        this.recyclerView.layoutManager = LinearLayoutManager(this.recyclerView.context)
        this.recyclerView.itemAnimator = null
        this.recyclerView.adapter = followSquareAdapter
        adapterDataObserver?.let {
            followSquareAdapter.registerAdapterDataObserver(it)
        }

        followSquareAdapter.setListener { action, extra ->
            handleAdapterListener(action, extra)
        }
    }
}
