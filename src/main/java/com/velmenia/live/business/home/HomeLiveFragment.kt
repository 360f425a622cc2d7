/*
 * Hosts the home screen's tabbed live lists, using a tab strip bound to a ViewPager. Its pages
 * come from the res list of string ids, which starts with popular, follow and explore and adds pk,
 * guest live and party only when AppConfig enables them. Those ids decide each page's title, the
 * fragment built for it and the analytics event sent when it is selected. onResume shows a
 * phone-binding banner unless it was dismissed today. Listeners set in initialViews and onResume
 * are cleared in onDestroyView.
 */
package com.velmenia.live.business.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.appsflyer.AppsFlyerLib
import com.velmenia.live.R
import com.velmenia.live.business.home.explore.ExploreFragment
import com.velmenia.live.business.home.follow.FollowFragment
import com.velmenia.live.business.home.line.LineFragment
import com.velmenia.live.business.home.party.PartyFragment
import com.velmenia.live.business.home.pk.PKFragment
import com.velmenia.live.business.home.popular.PopularFragment
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.activity.CheckPhoneActivity
import com.velmenia.live.ui.activity.GiftRankActivity
import com.velmenia.live.ui.activity.SearchActivity

import kotlinx.android.synthetic.main.fragment_home_live.*

import app.live.AppConfig
import app.live.DelayedLoadFragment
import app.live.SharedPrefsUtil
import app.live.DateConverter
import app.live.ViewHelper

import androidx.fragment.app.FragmentPagerAdapter

class HomeLiveFragment : DelayedLoadFragment() {

    /**
     * Each flag is read once, on first access, so a later AppConfig change does not alter the tabs
     * of this fragment instance.
     */
    private val livePKEnable by lazy { AppConfig.getInstance().isPkEnabled }
    private val liveMicEnable by lazy { AppConfig.getInstance().isConnectRoomEnableNew }
    private val liveAudioEnable by lazy { AppConfig.getInstance().isVoiceRoomEnableNew }

    /**
     * Tab order follows insertion order. For example, with pk off and the other two flags on, res
     * is popular, follow, explore, guest_live, party, so position 3 builds a LineFragment.
     */
    val res by lazy {
        mutableListOf<Int>().also {
            it.add(R.string.popular)
            it.add(R.string.follow)
            it.add(R.string.explore)
            if (livePKEnable) {
                it.add(R.string.pk)
            }

            if (liveMicEnable) {
                it.add(R.string.guest_live)
            }
            if (liveAudioEnable) {
                it.add(R.string.party)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_live, container, false)
    }

    /**
     * Clears the click and page listeners before the views are destroyed so that no callback
     * outlives them. The page listener removed here is the same lazy instance that initialViews
     * added.
     */
    override fun onDestroyView() {
        search.setOnClickListener(null)
        rank.setOnClickListener(null)
        bind_phone_tips_bind_btn.setOnClickListener(null)
        bind_phone_tips_bind_close.setOnClickListener(null)
        viewPager.removeOnPageChangeListener(pageChangeListener)
        menuLiveVideo.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // bindTips holds the time the banner was last closed, so a close stored today keeps the
        // banner hidden.
        val isNeedNotifyBind = !DateConverter.isToday((SharedPrefsUtil.getInstance().getLong("bindTips", 0)))
        // The banner is also limited to users with an empty phone number and to when the
        // bind-phone notification switch is on.
        if (isNeedNotifyBind && TextUtils.isEmpty(AppConfig.getInstance().userBean.phone) && AppConfig.getInstance().isBindPhoneNotificationOpen) {
            bind_phone_tips_bind_layout.apply {
                visibility = View.VISIBLE
            }
            bind_phone_tips_bind_btn.setThrottleClickListener {
                CheckPhoneActivity.start(it.context)
            }
            bind_phone_tips_bind_close.setThrottleClickListener {
                bind_phone_tips_bind_layout.apply {
                    visibility = View.GONE
                }
                // Saving the close time keeps the banner hidden on later resumes for the rest of
                // the day.
                SharedPrefsUtil.getInstance().putLong("bindTips", System.currentTimeMillis())
            }
        } else {
            bind_phone_tips_bind_layout.apply {
                visibility = View.GONE
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)
        initialViews()
    }

    private fun initialViews() {
        tab.setupWithViewPager(viewPager)
        // The argument 1 is FragmentPagerAdapter's resume-only-current-fragment behaviour, so only
        // the visible page reaches the resumed state.
        viewPager.adapter = object : FragmentPagerAdapter(
            childFragmentManager,
            1
        ) {
            override fun getPageTitle(position: Int): CharSequence {
                // Returns an empty title for positions past the end of res instead of throwing.
                if (position >= res.size) return ""
                return getString(res[position])
            }

            override fun getCount(): Int {
                return res.size
            }

            override fun getItem(position: Int): Fragment {
                // Positions past res, and ids without a case, get a bare DelayedLoadFragment as an
                // empty page.
                if (position >= res.size) return DelayedLoadFragment()
                return when (res[position]) {
                    R.string.party -> PartyFragment.newInstance("type_hot")
                    R.string.popular -> PopularFragment()
                    R.string.pk-> PKFragment()
                    R.string.follow -> FollowFragment()
                    R.string.guest_live -> LineFragment()
                    R.string.explore -> ExploreFragment()
                    else -> DelayedLoadFragment()
                }
            }
        }

        viewPager.addOnPageChangeListener(pageChangeListener)
        search.setThrottleClickListener {
            analyticsReport("SearchBtnCli", context)
            // Returns without launching when the fragment has no activity, for example after it is
            // detached.
            SearchActivity.launch(activity ?: return@setThrottleClickListener)
        }
        rank.setThrottleClickListener {
            analyticsReport("RankingBtnCli", context)
            GiftRankActivity.start(activity ?: return@setThrottleClickListener)
        }
        menuLiveVideo.setThrottleClickListener {
            goLive()
        }
    }


    private val pageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            /**
             * Only some tabs report a selection; popular and party have no case here, so selecting
             * them sends no event.
             */
            override fun onPageSelected(position: Int) {
                when (res[position]) {
                    R.string.explore -> analyticsReport( "ExplorePageCli")
                    R.string.follow -> analyticsReport( "FollowPageCli")
                    R.string.pk -> analyticsReport( "PKTabCli")
                    R.string.game -> analyticsReport( "GameTabCli")
                    R.string.guest_live -> analyticsReport( "LineTabCli")
                }
            }

        }
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it records the click in the app's
     * analytics and in AppsFlyer, with an empty event map, before starting the video broadcaster
     * screen.
     */
    fun goLive() {
        activity?.let {
            analyticsReport("GO_LIVE_BTN_CLI")
            val map = HashMap<String, Any>()
            AppsFlyerLib.getInstance().trackEvent(getAppContext(), "GO_LIVE_BTN_CLI", map)
            ULiveBroadcasterActivity.startVideoRoom(it)
        }
    }
}
