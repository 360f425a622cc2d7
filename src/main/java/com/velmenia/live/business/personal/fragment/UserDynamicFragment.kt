/*
 * Shows one member's posts in a paged list, fetching ten items per request from the personal
 * dynamic API and appending pages as the user scrolls. loadPage handles both full reloads (reset)
 * and load-more. The loading flag allows only one request at a time. A reset asked for during a
 * request is remembered in reloadPending and replayed from doFinally once that request ends. The
 * first layout and the add-post and delete-post events all trigger reset loads, and page is rolled
 * back whenever a request fails.
 */
package com.velmenia.live.business.personal.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.BaseRxFragment
import app.live.CustomLoadMoreView
import app.live.DeleteDynamicEvent
import app.live.EventAddDynamic
import app.live.LoadingObserver
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.DynamicDetailActivity
import com.velmenia.live.business.personal.adapter.UserDynamicAdapter
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.dynamic.PageResult
import com.velmenia.live.data.been.dynamic.UserDynamicItem
import kotlinx.android.synthetic.main.fragment_user_dynamic.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserDynamicFragment : BaseRxFragment() {

    companion object {
        fun newInstance(memberId: String) = UserDynamicFragment().apply {
            arguments = Bundle().apply {
                putString("memberId", memberId)
            }
        }
    }

    /**
     * Throws if the fragment was not built through newInstance, because the argument is read with
     * a non-null assertion.
     */
    private val memberId by lazy { arguments?.getString("memberId")!! }
    private var loading = false
    /**
     * Set when a reset load arrives while a request is running, so that reload is deferred rather
     * than lost.
     */
    private var reloadPending = false
    /**
     * Number of the last page requested, counting from 1; 0 before any load, so the first request
     * asks for page 1.
     */
    private var page = 0
    private var adapter: UserDynamicAdapter? = null
    /**
     * The same list object is handed to the adapter, so clearing and adding here changes what the
     * list shows.
     */
    private val items = mutableListOf<UserDynamicItem>()

    override fun getLayoutId() = R.layout.fragment_user_dynamic

    override fun usesEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventAddDynamic) {
        loadPage(memberId, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeleteDynamicEvent) {
        loadPage(memberId, true)
    }

    override fun initViews() {
        adapter = UserDynamicAdapter(items).apply {
            setLoadMoreView(CustomLoadMoreView())
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    if (!loading) {
                        loadPage(memberId, false)
                    }
                }
            }, recycler_view)
            // Looks the item up in the adapter's data by the tapped position and opens its detail
            // screen; nothing happens once the fragment is detached.
            setOnItemChildClickListener { _, _, position ->
                DynamicDetailActivity.start(context ?: return@setOnItemChildClickListener,
                        data[position].memberId, data[position].dynamicId)
            }
        }
        recycler_view.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@UserDynamicFragment.adapter
        }
        adapter?.setEmptyView(R.layout.empty_layout, recycler_view)
        loadPage(memberId, true)
    }

    private fun loadPage(userId: String, reset: Boolean) {
        // A load-more during a running request is dropped, while a reset is queued for later.
        if (loading) {
            if (reset) reloadPending = true
            return
        }
        loading = true
        // Kept so a failure can restore it; for example, a reset from page 3 requests page 1, and
        // on failure page goes back to 3.
        val previousPage = page
        if (reset) page = 0
        ++page
        val context = context ?: return
        apiService().getPersonalDynamicList(userId, page.toString(), "10")
                .subscribeOnIO()
                .observeOnMain()
                .doFinally {
                    // Runs on the main thread after success, error or disposal, so the flag is
                    // cleared before any queued reset starts its own request.
                    loading = false
                    if (reloadPending) {
                        reloadPending = false
                        loadPage(memberId, true)
                    }
                }
                .subscribe(object : LoadingObserver<ApiResult<PageResult<UserDynamicItem>>>(context, this) {
                    override fun onNext(t: ApiResult<PageResult<UserDynamicItem>>) {
                        if (t.errcode == 0) {
                            // A reset clears the shared list before the new content is appended
                            // below, so the first page replaces everything shown.
                            if (reset) {
                                items.clear()
                                adapter?.setNewData(items)
                            } else {
                                // An empty page on load-more tells the adapter there is nothing
                                // further to fetch.
                                if (t.data.content.isNullOrEmpty()) {
                                    adapter?.loadMoreEnd()
                                } else {
                                    adapter?.loadMoreComplete()
                                }
                            }
                            // A null content list adds nothing but still refreshes the view.
                            t.data.content?.also { items.addAll(it) }

                            adapter?.notifyDataSetChanged()
                        } else {
                            // A non-zero errcode is handled like a network error, so a retry asks
                            // for the same page again.
                            page = previousPage
                            if (!reset) adapter?.loadMoreFail()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Restores the page from before this request so the next load-more asks for the right page.
                        page = previousPage
                        if (!reset) adapter?.loadMoreFail()
                    }
                })
    }
}
