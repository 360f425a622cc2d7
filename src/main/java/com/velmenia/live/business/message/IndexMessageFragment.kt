package com.velmenia.live.business.message

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.ChatConversationHelper
import app.live.DelayedLoadFragment
import app.live.ConversationListRefreshEvent
import app.live.PtrScrollHandler
import `in`.srain.cube.views.ptr.PtrHandler
import app.live.StartInitFailedEvent
import com.velmenia.live.R
import com.velmenia.live.business.letter.SubConversationListFragment
import com.velmenia.live.business.letter.chat.ChatActivity
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.widgets.RefreshLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.fragment_index_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexMessageFragment : DelayedLoadFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index_message, container, false)
    }

    /**
     * Listeners are detached before super.onDestroyView, while the synthetic view references still
     * resolve, so the views stop holding lambdas that capture this fragment.
     */
    override fun onDestroyView() {
        ivChat.setOnClickListener(null)
        ivRead.setOnClickListener(null)
        refreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    /**
     * This is the only code in this fragment that sets isRefreshing back to false. MAIN delivery
     * is required because the call touches a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: StartInitFailedEvent) {
        refreshLayout.isRefreshing = false
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the register in onResume. While paused,
        // StartInitFailedEvent is not received, so a spinner left running then stays on.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivChat.setThrottleClickListener {
            ChatActivity.start(it.context)
        }

        // If the fragment is detached, activity is null and the tap does nothing.
        ivRead.setThrottleClickListener {
          activity?.let {
              ChatConversationHelper.showIgnoreAllDialog(it, it.supportFragmentManager)
          }
        }

        refreshLayout.setPtrHandler(object : PtrHandler{
            // The view captured here is the root that onViewCreated received.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // the conversation list lives in a child fragment, so it is looked up from the root view
                return PtrScrollHandler.canRefresh(frame, view.findViewById<View>(R.id.rc_list), header)
            }

            // A refresh is requested only when the frame is a RefreshLayout. The spinner is left
            // running until something resets it.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                if (frame is RefreshLayout) {
                    postRefreshEvent()
                }
            }
        })
        // This runs after the click listeners and the refresh handler are set.
        setupConversationList()
    }

    private fun postRefreshEvent() {
        postStickyEvent(ConversationListRefreshEvent())
    }

    private fun setupConversationList() {
        (childFragmentManager.findFragmentById(R.id.conversationlist) as SubConversationListFragment?)?.setUri(Uri.parse("rong://" + getAppContext().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//订阅号
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//系统
                .build())
    }
}
