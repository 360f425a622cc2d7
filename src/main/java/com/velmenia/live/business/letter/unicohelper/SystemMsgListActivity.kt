/*
 * Shows the list of system messages with pull-to-refresh and opens a destination when a message is
 * tapped. A reload asks the ViewModel for the list. Its loadStatus LiveData drives the refresh
 * spinner, and its pagedList LiveData is fed into the adapter. Taps come back from the adapter as
 * a type string plus the item and are routed by handleAdapterListener.
 */
package com.velmenia.live.business.letter.unicohelper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.letter.SystemMsgListBean
import com.velmenia.live.ui.PureBaseActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.activity.WebJSActivity
import app.live.EmptyMarker3
import app.live.StatusBarUtil
import app.live.SystemMsgAdapter
import app.live.LoadStatusUtils.isLoading
import app.live.log
import kotlinx.android.synthetic.main.layout_system_msg_list.*

class SystemMsgListActivity : PureBaseActivity() {

    // Lazy creation defers the ViewModelProviders lookup until first use, which happens in
    // onCreate after the activity is attached. The ViewModel is scoped to this activity.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SystemMsgViewModel::class.java)
    }

    private val adapter by lazy {
        SystemMsgAdapter()
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, SystemMsgListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_system_msg_list)
        // The reload starts before the observers are registered, but LiveData still hands each new
        // active observer its current value, so no status or list update is lost.
        reloadMessages()
        initialViews()

        viewModel.loadStatus.observe(this, Observer {
            refreshLayout.setRefreshing(it.isLoading)
        })

        viewModel.pagedList.observe(this, Observer {
            adapter.submitList(it)
        })
    }

    override fun onDestroy() {
        // Removing the refresh listener drops the lambda that captures this activity before the
        // layout is torn down.
        refreshLayout.setOnRefreshListener(null)
        super.onDestroy()
    }

    private fun initialViews() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.setLightMode(true, this)

        // The spinner is cleared at once. The loadStatus observer turns it back on while the
        // reload reports isLoading.
        refreshLayout.setOnRefreshListener {
            refreshLayout?.setRefreshing(false)
            reloadMessages()
        }

        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            // With no item animator, rows refreshed by submitList change in place without
            // animations.
            itemAnimator = null
            adapter = this@SystemMsgListActivity.adapter
        }
        adapter.setListener(::handleAdapterListener)
    }

    private fun reloadMessages() {
        viewModel.requestMsgList(true)
    }

    // Type is the message's linkType as a string. Both "1" and "3" open linkUrl in a web page
    // titled with msgTitle, and "2" navigates inside the app. Any other type is ignored. The cast
    // throws if data is not a MessageContent.
    private fun handleAdapterListener(type: String, data: Any?) {
        when (type) {
            "1" -> {
                (data as SystemMsgListBean.MessageContent)?.let {
                    WebJSActivity.start(this, it.linkUrl, it.msgTitle)
                }
            }
            "2" -> {
                (data as SystemMsgListBean.MessageContent)?.let {
                    // A linkUrl of exactly "VIP" opens the VIP screen. Any other value falls back
                    // to the home screen.
                    when (it.linkUrl) {
                        "VIP" -> {
                            VipActivity.start(this)
                        }
                        else -> {
                            // The sticky event is posted before IndexActivity is started, so it is
                            // already pending when that screen comes up.
                            postStickyEvent(EmptyMarker3())
                            startActivity(Intent(this, IndexActivity::class.java))
                        }
                    }
                }
                log { "app 内跳转" }
            }
            "3" -> {
                (data as SystemMsgListBean.MessageContent)?.let {
                    WebJSActivity.start(this, it.linkUrl, it.msgTitle)
                }
            }
        }
    }
}
