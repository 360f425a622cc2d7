/*
 * Shows a paged list of dynamic messages with pull-to-refresh and load-more, and opens the related
 * post when an item is tapped. A refresh, started either by loadData() through autoRefresh or by
 * pulling, resets the page counter and replaces the list. Load-more fetches the next page and
 * appends it. Both share page, messages and the loading flag, so only one list request runs at a
 * time. Tapping an item first reports the click to the server, and DynamicDetailActivity opens
 * only after that call succeeds.
 */
package com.velmenia.live.business.home.dynamic

import live.ApiParams

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.adapter.MessageDynamicAdapter
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.DynamicMessageDto
import com.velmenia.live.data.been.dynamic.PageResult
import com.velmenia.live.ui.widget.UnicoCommenRefreshHeader
import app.live.CustomLoadMoreView
import app.live.RxTransformers
import app.live.SimpleSubscriber
import app.live.ToastUtil
import app.live.observeOnMain
import app.live.subscribeOnIO
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.layout_dynamic_message.*
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.live.ClickGuard

class MessageDynamicActivity : BaseActivity2() {
    /**
     * Last page number requested. It starts at 0 so the first refresh asks for page 1, and it is
     * stepped back by one when a request fails so the same page is asked for again.
     */
    private var page = 0
    /**
     * Backing list shared with the adapter; refreshes clear it and every successful response
     * appends to it.
     */
    private val messages = mutableListOf<DynamicMessageDto>()
    private var adapter: MessageDynamicAdapter? = null
    /**
     * True while a list request is in flight; doFinally clears it on success, error and disposal
     * alike.
     */
    private var loading: Boolean = false

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MessageDynamicActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.layout_dynamic_message

    override fun initView() {
        // Paging is re-enabled on each refresh, since a short page earlier turns it off.
        smartRefreshLayout.setOnRefreshListener(OnRefreshListener {
            adapter?.setEnableLoadMore(true)
            loadData(true)
        })
        smartRefreshLayout.setRefreshHeader(UnicoCommenRefreshHeader(this))
        // Paging is driven by the adapter's load-more view, not by the refresh layout.
        smartRefreshLayout.setEnableLoadMore(false)

        adapter = MessageDynamicAdapter(messages)
        adapter?.run {
            setLoadMoreView(CustomLoadMoreView())
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    if (loading.not()) {
                        loadData(false)
                    }
                }
            }, rvMessage)
            onItemChildClickListener = ItemChildClickListener(this, this@MessageDynamicActivity)
        }
        rvMessage.layoutManager = LinearLayoutManager(this)
        rvMessage.adapter = adapter
    }

    override fun loadData() {
        // Goes through the refresh listener set in initView, which calls loadData(true).
        smartRefreshLayout.autoRefresh()
    }

    private fun loadData(isRefresh: Boolean) {
        // A second request is dropped while one runs; a refresh still has its header closed so the
        // spinner does not hang.
        if (loading) {
            if (isRefresh) {
                smartRefreshLayout.finishRefresh()
            }
            return
        }
        loading = true
        if (isRefresh) {
            page = 0
        }
        // Example: a refresh sets page to 0, then 1, and requests page 1; the next load-more
        // requests page 2; if that fails, page drops back to 1 and the retry asks for 2 again.
        page++
        apiService().getDynamicMessageList(ApiParams.getInstance().requestPageNo(page.toString()))
                .subscribeOnIO()
                .observeOnMain()
                .doFinally { loading = false }
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(object : SimpleSubscriber<ApiResult<PageResult<DynamicMessageDto>>>() {
                    override fun onNext(value: ApiResult<PageResult<DynamicMessageDto>>) {
                        if (value.errcode == 0) {
                            // The old items are cleared before this response's items are appended
                            // further down, so a refresh replaces the list instead of extending
                            // it.
                            if (isRefresh) {
                                messages.clear()
                                smartRefreshLayout.finishRefresh()
                                smartRefreshLayout.setNoMoreData(false)
                                adapter?.setNewData(messages)
                            } else {
                                // A full page of at least 10 items means more may follow; fewer
                                // items end paging.
                                if (value.data.content != null && value.data.content?.size!! >= 10) {
                                    adapter?.loadMoreComplete()
                                } else {
                                    adapter?.loadMoreEnd()
                                }
                            }
                            // This applies to refreshes too: a first page with fewer than 10 items
                            // leaves nothing to load more.
                            if (value.data.content == null || value.data.content?.size!! < 10) {
                                adapter?.setEnableLoadMore(false)
                            }
                            value.data?.content?.run {
                                messages.addAll(this)
                            }
                            adapter?.notifyDataSetChanged()
                        } else {
                            // A non-zero errcode is handled like an error: the page is rolled back
                            // and the matching indicator is ended.
                            page -= 1
                            if (isRefresh) smartRefreshLayout.finishRefresh() else adapter?.loadMoreFail()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        page -= 1
                        if (isRefresh) smartRefreshLayout.finishRefresh() else adapter?.loadMoreFail()
                    }
                })
    }

    /**
     * Reports the tap and sends the item's type, operationId and dynamicId to the server. Only on
     * errcode 0 does it open the post, also passing operationId when type is 0; otherwise the
     * server message is shown.
     */
    private fun performOperation(itemBean: DynamicMessageDto) {
        analyticsReport("BlogMessageCli")
        apiService().clickDynamicMessage(itemBean.type, itemBean.operationId.toInt(), itemBean.dynamicId.toInt())
                .subscribeOnIO()
                .observeOnMain()
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(object : SimpleSubscriber<ApiResult<Void>>() {
                    override fun onNext(value: ApiResult<Void>) {
                        if (value.errcode == 0) {
                            if (itemBean.type == 0) {
                                DynamicDetailActivity.startWithOperation(
                                        this@MessageDynamicActivity, itemBean.memberId.toInt(), itemBean.dynamicId.toInt(), itemBean.operationId.toInt())
                            } else {
                                DynamicDetailActivity.start(this@MessageDynamicActivity, itemBean.memberId.toInt(), itemBean.dynamicId.toInt())
                            }
                        } else {
                            ToastUtil.show(value.msg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    private class ItemChildClickListener(private val messageAdapter: MessageDynamicAdapter,
                                         private val activity: MessageDynamicActivity) : BaseQuickAdapter.OnItemChildClickListener {

        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
            // Drops taps that follow the previous one too quickly, so a double tap does not send
            // two requests.
            if (ClickGuard.isFastClick()) {
                return
            }
            // position indexes the adapter's data, which is the messages list after setNewData.
            val itemBean = messageAdapter.data[position]
            activity.performOperation(itemBean)
        }
    }
}
