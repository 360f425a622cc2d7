/*
 * Shows the current user's blocked members as a paged list and lets each one be opened or
 * unblocked. onCreate starts the first-page request, wires the views, then observes the ViewModel:
 * loadStatus drives the refresh spinner and pagedList is pushed into the adapter. Row clicks come
 * back from the adapter as an event string plus the member id, and handleAdapterListener either
 * opens the profile or asks for confirmation before calling unblockMember.
 */
package com.velmenia.live.business.setting.blocked

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.BlackedListAdapter
import app.live.ConfirmDialog
import app.live.LoadStatusUtils.isLoading
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.ui.PureBaseActivity
import com.velmenia.live.ui.widget.MyToolBar
import com.velmenia.live.widgets.RefreshLayout

class BlackedListActivity : PureBaseActivity() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(BlackedListViewModel::class.java) }
    private val adapter by lazy { BlackedListAdapter() }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BlackedListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        requestData()
        initViews()
        viewModel.loadStatus.observe(this, Observer {
            findViewById<RefreshLayout>(R.id.refreshLayout).setRefreshing(isLoading(it))
        })
        viewModel.pagedList.observe(this, Observer {
            adapter.submitList(it)
        })
    }

    override fun onDestroy() {
        // Detaches the refresh listener so the view no longer holds a lambda that calls back into
        // this activity after destruction.
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener(null)
        super.onDestroy()
    }

    private fun initViews() {
        findViewById<MyToolBar>(R.id.toolbar).setTitle(R.string.blocked_list)
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The spinner is hidden at once; the loadStatus observer shows it again when the
            // ViewModel sets LOADING for the page-1 request.
            findViewById<RefreshLayout>(R.id.refreshLayout)?.setRefreshing(false)
            requestData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.recyclerView).context)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Event names and payloads come from BlackedListViewHolder's callback, which passes the
        // row's memberId as data.
        adapter.setListener { t, u -> handleAdapterListener(t, u) }
    }

    private fun requestData() {
        // Passing true always reloads from page 1 and replaces the whole list.
        viewModel.requestBlackedList(true)
    }

    /**
     * Event strings must match the holder's exactly; any other event is silently ignored by the
     * when.
     */
    private fun handleAdapterListener(event: String, data: Any?) {
        when (event) {
            "item_avatar_click" -> {
                UnicoPersonalInfoActivity.start(this, data as Int)
            }
            "item_clear_blacked_click" -> {
                ConfirmDialog.create(this, getString(R.string.unblock_tip), getString(R.string.remove), getString(R.string.cancel), object : ConfirmDialog.Listener {
                    override fun onCancel(dialog: DialogInterface) {
                        dialog.dismiss()
                    }

                    override fun onConfirm(dialog: DialogInterface) {
                        // The id is turned into a String because the ViewModel keys its rows by
                        // memberId.toString(), so removeMemberId can find the matching entry.
                        viewModel.unblockMember((data as Int).toString())
                        dialog.dismiss()
                    }

                }).show()
            }
        }
    }
}
