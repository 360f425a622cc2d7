/*
 * Extends the Rong IM conversation list with a helper entry that shows the latest system message
 * in two places: a header view above the list and the list's empty-state layout. The
 * activity-scoped StartupViewModel supplies a LastMessageBean. Each value is stored in lastMessage
 * and pushed by refreshViews into whichever of the two views are already bound, so the header, the
 * empty layout and the data can arrive in any order. Either entry opens SystemMsgListActivity.
 * While the fragment is resumed, a sticky ConversationListRefreshEvent makes it reload the list
 * through onLoad.
 */
package com.velmenia.live.business.letter

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.ChatConversationHelper
import app.live.DateUtils
import app.live.ConversationListRefreshEvent
import app.live.StartInitFailedEvent
import com.velmenia.live.R
import app.live.StartupViewModel
import com.velmenia.live.business.letter.unicohelper.SystemMsgListActivity
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.letter.LastMessageBean
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.fragment.IHistoryDataResultCallback
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubConversationListFragment : ConversationListFragment() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Scoped to the activity, so this fragment shares one StartupViewModel instance with the host
     * activity and its other fragments.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }
    /**
     * Created once per fragment and handed to the list through onResolveAdapter, so the
     * notifyDataSetChanged calls in this class reach the adapter that the list actually uses.
     */
    private val adapter by lazy { SubConversationListAdapter(requireContext()) }

    /**
     * Views inside the framework's empty layout; these stay null until getConversationList first
     * finds that layout.
     */
    private var emptyLayout: View? = null
    private var emptySummary: TextView? = null
    private var emptyTime: TextView? = null
    private var emptyRedPoint: ImageView? = null

    /**
     * Views of the inflated helper header; these stay null until onAddHeaderView runs.
     */
    private var headerSummary: TextView? = null
    private var headerTime: TextView? = null
    private var headerRedPoint: ImageView? = null

    /**
     * Latest value from the view model; while it is null, refreshViews leaves every view
     * untouched.
     */
    private var lastMessage: LastMessageBean? = null

    /**
     * Writes the same content to the header and the empty layout. Every target is null-safe, so
     * either half may still be unbound. An isRead of 0 shows the red point and any other value
     * hides it.
     */
    private fun refreshViews() {
        logger.info("setLastMessage $lastMessage")
        lastMessage?.apply {
            headerSummary?.text = msgContent
            headerTime?.text = DateUtils.format(releaseTime)
            headerRedPoint?.visibility = if (isRead == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            emptySummary?.text = msgContent
            emptyTime?.text = DateUtils.format(releaseTime)
            emptyRedPoint?.visibility = if (isRead == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun getConversationList(
        conversationTypes: Array<Conversation.ConversationType>, callback: IHistoryDataResultCallback<MutableList<Conversation>>, isRefresh: Boolean
    ) {
        // Loading is delegated to ChatConversationHelper together with the callback. The
        // empty-layout lookup below runs after this call on every load and rebinds the fields and
        // the listener each time.
        ChatConversationHelper.fetchConversationList(context, conversationTypes, callback)

        val emptyView = view?.findViewById<View>(R.id.rc_conversation_list_empty_layout)
        logger.info("getConversationList $emptyView")
        if (emptyView != null) {
            emptyLayout = emptyView
            emptySummary = emptyView.findViewById(R.id.unico_summary)
            emptyTime = emptyView.findViewById(R.id.unico_time)
            emptyRedPoint = emptyView.findViewById(R.id.red_point_helper)

            // Hides both red points because the header and the empty layout show the same message.
            // Hiding is only local: a later refreshViews with isRead 0 shows them again.
            emptyLayout?.setThrottleClickListener {
                SystemMsgListActivity.start(requireContext())
                headerRedPoint?.visibility = View.GONE
                emptyRedPoint?.visibility = View.GONE

            }
            refreshViews()
        }
    }

    private var headerView: View? = null

    override fun initFragment(uri: Uri?) {
        logger.info("initFragment")
        super.initFragment(uri)
        adapter.notifyDataSetChanged()
    }

    override fun onAddHeaderView(): MutableList<View> {
        logger.info("onAddHeaderView")
        val headerViews = super.onAddHeaderView()

        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_unico_little_helper, null)
        headerViews.add(view)
        headerView = view
        headerSummary = view.findViewById(R.id.unico_summary)
        headerTime = view.findViewById(R.id.unico_time)
        headerRedPoint = view.findViewById(R.id.red_point_helper)

        // Unlike the empty-layout listener, this one hides only the header's red point.
        headerView?.setThrottleClickListener {
            SystemMsgListActivity.start(requireContext())
            headerRedPoint?.visibility = View.GONE
        }
        // Applies a message that may have arrived before the header existed.
        refreshViews()
        return headerViews
    }

    override fun onDestroyView() {
        super.onDestroyView()
        headerView?.setOnClickListener(null)
        headerView?.setOnClickListener(null)
    }

    override fun onResolveAdapter(context: Context): ConversationListAdapter {
        logger.info("onResolveAdapter")
        return adapter
    }

    override fun onResume() {
        super.onResume()
        // Registering in onResume means the sticky ConversationListRefreshEvent is delivered as soon as the
        // fragment is visible again. Events posted while paused wait until then.
        EventBus.getDefault().register(this)
        adapter.notifyDataSetChanged()
    }

    /**
     * Because the subscription is sticky, an event posted while the fragment is paused is
     * delivered at the next register. Removing the event stops that same event from reloading the
     * list again at every later onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(refresh: ConversationListRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(refresh)
        onLoad()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Each
        // emission also posts a sticky StartInitFailedEvent.
        viewModel.lastMessage.observe(viewLifecycleOwner, Observer {
            logger.info("lastMessageData $it")
            lastMessage = it
            refreshViews()
            EventBus.getDefault().postSticky(StartInitFailedEvent())
        })
    }

}
