/*
 * Shows the popular live list as a two-column grid with pull-to-refresh. The grid is fed by a
 * paged list from an activity-scoped view model. Adapter clicks open a live room or a banner
 * target, and a refresh dispatches list and banner actions to the home store. While resumed, the
 * fragment takes sign-in status from the event bus and shows an animated sign button; it opens the
 * sign-in dialog by itself once per day, tracked by a stored date. On stop it reports time on the
 * page in ten-minute units.
 */
package com.velmenia.live.business.home.popular

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import app.live.AdapterSpanSizeLookup
import app.live.PopularViewModel
import app.live.PopularListAdapter
import app.live.Analytics
import app.live.BannerClickHandler
import app.live.CheckSignEvent
import app.live.DateUtils
import app.live.DelayedLoadFragment
import app.live.PopularBannerRequestAction
import app.live.UWrapper
import app.live.LoadStatusUtils
import app.live.PopularListRefreshAction
import app.live.RefreshEvent
import app.live.SharedPrefsUtil
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.home.HomeStore
import app.live.StartupViewModel
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import kotlinx.android.synthetic.main.fragment_popular.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 热门列表
 */
class PopularFragment : DelayedLoadFragment() {
    /**
     * Scoped to the activity rather than this fragment, so its paged list and load status outlive
     * this fragment's view.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(PopularViewModel::class.java) }

    private val indexViewModel by lazy { ViewModelProviders.of(requireActivity()).get(StartupViewModel::class.java) }

    private val adapter by lazy { PopularListAdapter() }
    private var adapterObserver: RecyclerAdapterDataObserver? = null
    /**
     * Set only by a CheckSignEvent whose todaySignFlag is 0; while it is null, showSignDialog does
     * nothing.
     */
    private var signInfo: SignInfoBean? = null
    /**
     * Loads the sign-in gift list and opens the dialog with a copy of it. The dialog appears only
     * if signInfo has already been set.
     */
    private fun requestSignData() {
        indexViewModel.loadSignGiftList(this) {
            showSignDialog(ArrayList(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_popular, container, false)
    }

    /**
     * The adapter is a field that outlives the view, so its listener, its data observer and the
     * RecyclerView link are all cleared here. Otherwise it would keep references into the
     * destroyed view hierarchy.
     */
    override fun onDestroyView() {
        adapter.setListener(null)

        adapterObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }

        refreshLayout.setOnRefreshListener(null)
        recyclerView.adapter = null

        super.onDestroyView()
    }

    /**
     * 每日签到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused", "UNUSED_PARAMETER")
    fun onEvent(event: RefreshEvent) {
        // Only the "checkIn" type is handled, and it hides the sign button; all other types are
        // ignored.
        when (event.type) {
            "checkIn" -> {
                sign.visibility = View.GONE
                sign.cancelAnimation()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Uses the same index 2 as onTipRequested in onResume and the tipEvents check in
        // onViewCreated.
        indexViewModel.markShown(2)
        // Paired with the register call in onResume, so bus events reach this fragment only while
        // it is resumed.
        EventBus.getDefault().unregister(this)
    }

    private var lastResumeTime = 0L
    override fun onResume() {
        super.onResume()
        indexViewModel.onTipRequested(2)
        lastResumeTime = System.currentTimeMillis()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Counts from the last resume and truncates by integer division. For example, 25 minutes
        // is 1,500,000 ms / 600,000 = 2, and any stay under 10 minutes reports 0.
        val time = (System.currentTimeMillis() - lastResumeTime) / (1000 * 60 * 10) //单位 10 分钟
        Analytics.logEventFull("LivePageView", "", time.toString(), "")
        MobclickAgent.onEventValue(context, "LivePageView", mapOf("LiveTimeLong" to "LIVE停留时长"), time.toInt())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        // Observed with the view lifecycle, so updates stop when the view is destroyed and resume
        // on a new view.
        viewModel.pagedList.observe(viewLifecycleOwner, Observer<PagedList<UWrapper>> {
            adapter.submitList(it)
        })
        viewModel.loadStatus.observe(viewLifecycleOwner, Observer {
            refreshLayout.setRefreshing(LoadStatusUtils.isLoading(it))
        })

        indexViewModel.tipEvents.observe(viewLifecycleOwner, Observer<Int> {
            // Only tip index 2 scrolls back to the top and refreshes; null and other values are
            // ignored.
            if (it != null && it == 2) {
                recyclerView.scrollToPosition(0)
                requestRefresh()
            }
        })
    }

    private fun initialViews() {
        // Created for each view because it holds this view's RecyclerView, and it is unregistered
        // in onDestroyView.
        adapterObserver = RecyclerAdapterDataObserver(recyclerView)

        refreshLayout.setOnRefreshListener { requestRefresh() }
        sign.setThrottleClickListener { requestSignData() }

        // The span lookup lets the adapter decide how many of the two columns each item takes.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2).apply {
            spanSizeLookup = AdapterSpanSizeLookup(adapter)
        }
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        adapterObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }
        adapter.setListener(::handleAdapterListener)
    }

    private fun requestRefresh() {
        // A refresh reloads both the list and the banners, so the refresh layout and the tip event
        // stay in step.
        HomeStore.dispatch(PopularListRefreshAction(true))
        HomeStore.dispatch(PopularBannerRequestAction())
    }

    private fun handleAdapterListener(key: String, value: Any?) {
        // Any key other than these two is ignored, and a value of the wrong type is dropped by the
        // safe cast.
        when (key) {
            "item_popular_click" -> {
                (value as? LiveItemPageBean)?.let {
                    openLiveRoom(it)
                }
            }
            "item_banner_click" -> {
                (value as? BannerBean)?.let {
                    openBanner(it)
                }
            }

        }
    }


    /**
     * 每日签到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused", "UNUSED_PARAMETER")
    fun onEvent(event: CheckSignEvent) {
        val signInfo = event.data
        // A todaySignFlag of 0 shows the animated sign button; any other value hides it.
        if (signInfo.todaySignFlag == 0) {
            sign.visibility = View.VISIBLE
            sign.playAnimation()
            this.signInfo = signInfo;
            val oldCheck = SharedPrefsUtil.getInstance().getString("check")

            val check = DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd")
            // An empty stored date, or one from another day, triggers the automatic dialog and
            // then saves today's date. The dialog therefore pops up at most once per day, while
            // tapping the button can still request it at any time.
            if (TextUtils.isEmpty(oldCheck) || oldCheck != check) {//判断跳过
                requestSignData()
                SharedPrefsUtil.getInstance().putString("check", check)
            }

        } else {
            sign.visibility = View.GONE
            sign.cancelAnimation()
        }
    }

    private fun openLiveRoom(liveItemPageBean: LiveItemPageBean) {
        analyticsReport("LiveCli")
        // When the fragment is detached, the activity is null and no live room is started.
        activity?.let {
            ULiveAudienceActivity.startLiveWithRefer(it, liveItemPageBean, 1)
        }
    }

    private fun openBanner(bannerBean: BannerBean) {
        BannerClickHandler.onBannerClick(activity, bannerBean)
    }

    private fun showSignDialog(resultBean: ArrayList<MemberSignProfitDetail>) {
        // Needs both an attached activity and signInfo; if either is missing, nothing is shown and
        // the button keeps animating.
        activity?.supportFragmentManager?.let { fg ->
            signInfo?.let { signInfo ->
                SignInDialogFragment.newInstance(signInfo, resultBean).show(fg);
                sign.cancelAnimation()
            }
        }

    }

}
