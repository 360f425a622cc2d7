/*
 * Shows a paged list of matches, grouped into collapsible groups in a three-column grid, and opens
 * a private RongIM chat when a child item is tapped. All loading goes through loadData, which
 * fetches ten entries per page on the IO thread and, on the main thread, either replaces the
 * adapter contents (refresh) or appends groups (scroll paging). Pull-to-refresh, the empty-state
 * button, a tipEvents value of 3 and the scroll listener all end in loadData, either directly or
 * through autoRefresh. The loading flag and the page counter are shared by every call, so only one
 * request runs at a time. onDestroyView clears the listeners that onViewCreated installs.
 */
package com.velmenia.live.business.message

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmenia.live.R
import app.live.StartupViewModel
import app.live.MatchListAdapter
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.message.ExpandableGroupEntity
import com.velmenia.live.data.been.square.SquareImMatchDto
import com.velmenia.live.ui.widget.UnicoCommenRefreshHeader

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.DelayedLoadFragment
import app.live.GroupConverter
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import app.live.AppLogger
import androidx.lifecycle.Observer
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Action
import app.live.ScrollUtils
import app.live.SimpleSubscriber
import app.live.StateLayout
import androidx.lifecycle.ViewModelProviders
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO

/**
 * 匹配列表
 */
class MatchListFragment : DelayedLoadFragment() {

    /**
     * Last page number requested, starting at 1, because loadData increments it before each
     * request and a refresh resets it to 0 first.
     */
    private var page = 0
    /**
     * Set at the start of loadData and cleared in doFinally; calls made in between return at once,
     * so rapid scroll callbacks cannot stack duplicate page requests.
     */
    private var loading = false
    private var refreshHelper: StateLayout? = null
    /**
     * Scoped to the activity, so tip events are shared with whatever else in the same activity
     * uses StartupViewModel.
     */
    private val indexViewModel: StartupViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java)
    }

    /**
     * Belongs to the fragment rather than its view, so it outlives onDestroyView; this is why its
     * click listeners are cleared there.
     */
    private val adapter: MatchListAdapter by lazy {
        MatchListAdapter(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_matchlist, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.setOnChildClickListener(null)
        adapter.setOnHeaderClickListener(null)
        refreshHelper?.setEmptyButtonListener(null)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(null)
        requireView().findViewById<RecyclerView>(R.id.recycle).removeOnScrollListener(scrollListener)
    }

    override fun onPause() {
        super.onPause()
        // 3 is this list's index for the StartupViewModel tip events; onResume and the tipEvents
        // observer use the same value.
        indexViewModel.markShown(3)
    }

    override fun onResume() {
        super.onResume()
        indexViewModel.onTipRequested(3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.setOnChildClickListener(object : GroupedRecyclerViewAdapter.OnChildClickListener {
            override fun onChildClick(groupedAdapter: GroupedRecyclerViewAdapter, holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
                val items: List<ExpandableGroupEntity>? = adapter.data
                val sessionId = items?.get(groupPosition)
                val entity: SquareImMatchDto? = sessionId?.children?.get(childPosition)
                // Only entries with isNew equal to 0 are reported as opened; a null entity
                // compares unequal and is skipped.
                if (entity?.isNew == 0) {
                    reportOpen(entity.memberId)
                }
                val extras = Bundle().apply {
                    putString("memberId", entity?.memberId.toString())
                    putString("headImg", entity?.profilePicture)
                }
                // The chat target is the RongCloud user id, while memberId and profilePicture
                // travel in the extras bundle.
                val id = entity!!.rongCloudUserId.toString()

                // When the fragment is detached, context is null and no conversation is started.
                context?.let {
                    RongIM.getInstance().startConversation(it, Conversation.ConversationType.PRIVATE, id, entity.nickName, extras)
                }
            }
        })

        adapter.setOnHeaderClickListener(object : GroupedRecyclerViewAdapter.OnHeaderClickListener {
            override fun onHeaderClick(groupedAdapter: GroupedRecyclerViewAdapter, holder: BaseViewHolder, groupPosition: Int) {
                // Tapping a header toggles its group between expanded and collapsed.
                if (adapter.isExpanded(groupPosition)) {
                    adapter.collapse(groupPosition)
                } else {
                    adapter.expand(groupPosition)
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recycle).adapter = adapter
        val gridLayoutManager = GroupedGridLayoutManager(requireActivity(), 3, adapter)
        requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = gridLayoutManager

        // StateLayout wraps the refresh layout and swaps between the list content and the empty
        // view configured below.
        refreshHelper = StateLayout.create(activity, requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        refreshHelper?.apply {
            setEmptyImageRes(R.mipmap.unico_gift_null)
            setEmptyDescVisible(true)
            setEmptyDesc(getString(R.string.no_content))
            setEmptyButtonText(getString(R.string.refresh))
            setEmptyButtonVisible(true)
            setEmptyButtonTextColor(Color.parseColor("#447AFF"))
            // The button shows the content, then calls autoRefresh, which fires the
            // OnRefreshListener and so loadData(true).
            setEmptyButtonListener(RefreshClickListener(this, this@MatchListFragment))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setRefreshHeader(UnicoCommenRefreshHeader(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(OnRefreshListener {
                loadData(true)
            })

        // Built-in load-more is off; further pages come only from scrollListener.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recycle).addOnScrollListener(scrollListener)
        // Loads the first page as soon as the view is set up.
        loadData(true)
        // A tip event for index 3 triggers a visible pull-to-refresh, which reloads from page 1.
        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer<Int> { pos ->
            if (pos == 3) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()

            }

        })
    }

    class RefreshClickListener(private val stateLayout: StateLayout, private val fragment: MatchListFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            stateLayout.showContent()
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }

    /**
     * lastVisibleItem is updated only when the layout manager is a LinearLayoutManager; otherwise
     * it keeps its previous value.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        var lastVisibleItem: Int = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val manager: RecyclerView.LayoutManager? = recyclerView.getLayoutManager()
            if (manager is LinearLayoutManager) {
                lastVisibleItem = manager.findLastVisibleItemPosition()
            }
            // Example: with 20 adapter items and item 17 last visible, 17 + 3 >= 20 holds. A page
            // is then requested while the list is not scrolling upward and
            // ScrollUtils.canScroll(recyclerView, 1) also passes.
            if (lastVisibleItem + 3 >= adapter.itemCount && ScrollUtils.canScroll(recyclerView, 1) && dy >= 0) {
                // Loading more
                loadData(false)
            }
        }
    }

    /**
     * Runs one page request. A refresh restarts at page 1 and resets the list; otherwise the next
     * page is appended.
     */
    fun loadData(isRefresh: Boolean) {
        if (loading) {
            return
        }
        loading = true
        if (isRefresh) {
            page = 0
        }
        // Example: a refresh sets page to 0 and then 1; the next scroll-triggered load requests
        // page 2.
        page++
        val upstream = apiService().getImMatchList(10.toString(), page.toString()).map(ApiResultDataMapper<List<SquareImMatchDto>>())
        val single = upstream.subscribeOnIO()
                .observeOnMain()
                .doFinally(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        loading = false
                    }
                })

        val subscriber: SimpleSubscriber<List<SquareImMatchDto>> = object : SimpleSubscriber<List<SquareImMatchDto>>() {
            override fun onNext(list: List<SquareImMatchDto>) {
                // An empty page on refresh shows the empty view. On load-more it changes nothing
                // on screen and keeps the incremented page number.
                if (list.isEmpty()) {
                    if (isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        refreshHelper?.showEmpty()
                    }

                } else {
                    if (isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        refreshHelper?.showContent()
                        // Both branches build groups the same way, via toExpandableGroups and then
                        // toGroupItems. A refresh replaces the adapter items; load-more appends.
                        adapter.setItems(GroupConverter.toGroupItems(GroupConverter.toExpandableGroups(list)))
                    } else {
                        refreshHelper?.showContent()
                        adapter.appendGroups(GroupConverter.toGroupItems(GroupConverter.toExpandableGroups(list)))
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (isRefresh) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    refreshHelper?.showEmpty()
                } else {
                    // Undoes the increment made before the failed request, so the next scroll asks
                    // for the same page again.
                    page--
                }
            }
        }
        subscriber.attachLifecycle(this)

        single.subscribe(subscriber)
    }

    /**
     * Sends the member id, wrapped by ApiParams.requestMatch, to openSquareIm. The reply only
     * reaches ReportOpenObserver, which logs it and changes no UI.
     */
    fun reportOpen(memberId: Int){
        val upstream = apiService().openSquareIm(ApiParams.getInstance().requestMatch(memberId)).compose(ApiResultTransformer<ApiResult<*>>()).subscribeOnIO().observeOnMain()
        val observer = ReportOpenObserver()
        observer.attachLifecycle(this)
        upstream.subscribe(observer)
    }

    /**
     * onNext logs each reply and takes no action on any errcode. onError logs only a
     * ServerException message and does not call super.onError, unlike the loadData subscriber.
     */
    private class ReportOpenObserver : SimpleSubscriber<ApiResult<*>>() {
        override fun onNext(apiResult: ApiResult<*>) {
            AppLogger.log("私信打开接口提交上报");
            when (apiResult.errcode) {
                0 -> {
                }
                else -> {

                }
            }
        }

        override fun onError(e: Throwable) {
            if (e is ServerException) {
                AppLogger.log("私信打开接口提交上报结果:${e.msg}")
            }
        }
    }
}
