/*
 * Shows a topic's moments in a two-column staggered grid and fetches them page by page through
 * getDynamicByTopicId. onCreate loads page 1, and each load-more callback asks for pageNo + 1.
 * Only a successful answer moves pageNo forward, so pageNo and the adapter's load-more state stay
 * in step.
 */
package com.velmenia.live.business.home.dynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.live.ApiResultDataMapper
import app.live.SimpleSubscriber
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.adapter.TopicDynamicAdapter
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.dynamic.DynamicListDto
import com.velmenia.live.data.been.dynamic.PageResult
import com.velmenia.live.ui.PureBaseActivity
import live.ApiParams

/**
 * The moments posted under one topic (intent extra "TOPIC_ID"), two columns, 10 per page; scrolling
 * to the end loads the next page.
 */
class TopicDynamicActivity : PureBaseActivity() {

    /**
     * Read lazily, on the first loadPage call; a missing extra gives topic 0.
     */
    private val topicId by lazy { intent.getIntExtra("TOPIC_ID", 0) }
    private val adapter = TopicDynamicAdapter(mutableListOf())
    /**
     * The last page that loaded successfully. It stays 0 until page 1 arrives, so a load-more
     * before then asks for page 1 again.
     */
    private var pageNo = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_dynamic)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter
        // Each trigger asks for the page after the last success: once page 2 has loaded, pageNo is
        // 2 and page 3 is requested.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadPage(pageNo + 1) }, list)
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        apiService().getDynamicByTopicId(ApiParams.getInstance().requestTopicPageBy(topicId, page.toString()))
            .map(ApiResultDataMapper<PageResult<DynamicListDto>>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribeWith(object : SimpleSubscriber<PageResult<DynamicListDto>>() {
                override fun onNext(t: PageResult<DynamicListDto>) {
                    val items = t.content ?: emptyList()
                    // Set only on success, so after a failed page pageNo is unchanged and the next
                    // load-more asks for that same page again.
                    pageNo = page
                    // Page 1 replaces the list and later pages append to it; null content counts
                    // as an empty page, which then ends load-more.
                    if (page == 1) adapter.setNewData(items.toMutableList()) else adapter.addData(items)
                    // A page shorter than the page size of 10 is the last one.
                    if (items.size < 10) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Completing load-more, rather than ending it, lets a later scroll to the end
                    // request the same page again.
                    adapter.loadMoreComplete()
                }
            })
            .attachLifecycle(this)
    }

    companion object {
        /**
         * Puts the id under the same extra key that topicId reads.
         */
        fun start(context: Context, topicId: Int) {
            context.startActivity(Intent(context, TopicDynamicActivity::class.java).putExtra("TOPIC_ID", topicId))
        }
    }
}
