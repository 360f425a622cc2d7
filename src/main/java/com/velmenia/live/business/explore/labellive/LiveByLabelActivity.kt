/*
 * Shows the live streams under one label in a two-column grid backed by ExploreStore. onCreate
 * dispatches EmptyAction before super.onCreate runs. initView wires the grid and adapter, feeds
 * the adapter from viewModel.loadLabelList(labelId) and drives the pull-to-refresh spinner from
 * viewModel.liveDataCate. loadData sets the title and dispatches LabelLiveAction to load the list.
 * Tapping a label relaunches this screen for that label, and tapping a stream opens the audience
 * screen; both then finish this one.
 */
package com.velmenia.live.business.explore.labellive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import app.live.LiveByLabelSpanSizeLookup
import app.live.EmptyAction
import app.live.LabelLiveAction
import app.live.LiveByLabelAdapter
import app.live.LabelListViewModel
import app.live.LoadStatusUtils
import com.velmenia.live.R
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_live_by_label.*

class LiveByLabelActivity : BaseActivity2() {

    companion object Launcher {

        /**
         * 打开标签直播列表
         */
        fun start(context: Context, labelId: Int, labelName: String?) {
            val intent = Intent(context, LiveByLabelActivity::class.java)
            // The "ID" and "NAME" keys must match the reads in labelId and loadData.
            intent.putExtra("ID", labelId)
            intent.putExtra("NAME", labelName)
            context.startActivity(intent)
        }
    }

    /**
     * 观察者
     */
    private var adapterDataObserver: RecyclerAdapterDataObserver? = null

    /**
     * 标签 Id
     */
    val labelId: Int by lazy {
        // Falls back to -1 when the intent has no "ID" extra, and is read once on first access.
        intent.getIntExtra("ID", -1)
    }

    /**
     * 标签 viewModel
     */
    val viewModel: LabelListViewModel by lazy {
        ViewModelProviders.of(this).get(LabelListViewModel::class.java)
    }

    /**
     * 直播列表 adapter
     */
    private val liveAdapter: LiveByLabelAdapter by lazy {
        LiveByLabelAdapter()
    }

    override fun loadData() {
        val labelName = intent.getStringExtra("NAME")
        // A null or empty name leaves the toolbar title unchanged.
        if (!TextUtils.isEmpty(labelName)) {
            toolbar.title = labelName
        }
        refreshList()
    }

    override fun initView() {
        val layoutManager = GridLayoutManager(this, 2)
        // The lookup takes the adapter, so its items decide how many of the two spans each
        // position uses.
        layoutManager.spanSizeLookup = LiveByLabelSpanSizeLookup(liveAdapter)
        this.recycler_view.layoutManager = layoutManager
        recycler_view.itemAnimator = null
        recycler_view.adapter = liveAdapter

        // Kept in a field so onDestroy can unregister this same instance.
        adapterDataObserver = RecyclerAdapterDataObserver(recycler_view)
        adapterDataObserver?.let {
            liveAdapter.registerAdapterDataObserver(it)
        }

        refresh_layout.setOnRefreshListener {
            refreshList()
        }

        liveAdapter.setListener { type, data ->
            handleAdapterListener(type, data)
        }

        // Observed with this activity as lifecycle owner, so adapter updates stop when the
        // activity is destroyed.
        viewModel.loadLabelList(labelId)
            .observe(this, Observer {
                liveAdapter.submitList(it)
            })

        viewModel.liveDataCate.observe(this, Observer {
            // The spinner stays visible only while the category status reports loading.
            refresh_layout.isRefreshing = LoadStatusUtils.isLoading(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ExploreStore.dispatch(EmptyAction())
        super.onCreate(savedInstanceState)
    }


    override fun onDestroy() {
        adapterDataObserver?.let {
            liveAdapter.unregisterAdapterDataObserver(it)
        }
        // Drops the refresh callback so it no longer points at this activity.
        refresh_layout.setOnRefreshListener(null)
        super.onDestroy()
    }

    /**
     * 重新加载标签下的直播列表
     */
    private fun refreshList() {
        ExploreStore.dispatch(LabelLiveAction(true, labelId))
    }

    /**
     * adapter 事件
     */
    private fun handleAdapterListener(type: String, data: Any?) {
        // Unknown event types, and data of the wrong class (skipped by as?), are ignored.
        when (type) {
            "item_label_click" -> {
                (data as? LiveLabel)?.let {
                    openLabel(it)
                }
            }
            "item_popular_click" -> {
                (data as? LiveListPageBean.LiveItemPageBean)?.let {
                    openAudience(it)
                }
            }
        }
    }

    /**
     * 进入直播间
     */
    fun openAudience(bean: LiveListPageBean.LiveItemPageBean) {
        analyticsReport("LiveCli")
        ULiveAudienceActivity.startLiveWithRefer(this, bean, 0)
        // Finishing here means this list screen is not left underneath the live room.
        finish()
    }

    /**
     * 打开别的 Label
     */
    fun openLabel(label: LiveLabel) {
        analyticsReport("NodataToOtherTagCli")
        // Starts a fresh instance through the companion launcher, then finishes this one, so
        // labels don't stack up.
        start(this, label.id, label.labelName)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_by_label
    }
}
