/*
 * Shows a two-tab gift ranking screen. initView builds two GiftRankFragment pages, hands them to
 * RankPagerAdapter, links the TabLayout to the pager and logs an analytics event whenever a page
 * is selected. rankPages is the one list that both the adapter and the page listener read, and
 * titles supplies tab labels by the same index. So the two must stay in the same order, and titles
 * must have at least as many entries as rankPages.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;
import dotc.common.view.NoScrollViewPager;

import java.util.ArrayList;

import app.live.Analytics;
import app.live.AppContextProvider;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import app.live.GiftRankFragment;
import app.live.RefreshEvent;
import app.live.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gift Rank Activity
 */
public class GiftRankActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public MyToolBar toolbar;

    @BindView(R.id.viewPager)
    public NoScrollViewPager viewPager;

    @BindView(R.id.tab)
    public TabLayout tab;

    /**
     * Filled in initView; getCount, getItem and onPageSelected all index into it, so it must be
     * built before the adapter is set.
     */
    public ArrayList<GiftRankFragment> rankPages;

    /**
     * Resolved through the application context when the activity object is constructed; index 0
     * labels the first page and index 1 the second.
     */
    public String[] titles =
            new String[]{AppContextProvider.get().getString(R.string.coins_get), AppContextProvider.get().getString(R.string.gifts_send)};

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gift_rank;
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorFABB04);
        StatusBarUtil.setLightMode(true, this);
        toolbar.setTitle(R.string.top_rank);
        // ViewPager does not call onPageSelected for the page shown at start, so the first page's
        // event is logged here directly.
        Analytics.logEvent("RankingDay");
        MobclickAgent.onEvent(activity, "RankingDay");
        rankPages = new ArrayList<>();
        rankPages.add(GiftRankFragment.newInstance(0, 0));
        rankPages.add(GiftRankFragment.newInstance(0, 1));

        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager creates one tab per adapter page using getPageTitle, so the tabs
        // exist only after this call and the loop below must follow it.
        tab.setupWithViewPager(viewPager);
        int count = tab.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tabItem = tab.getTabAt(i);
            tabItem.view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }

        // With two pages, a limit of 2 keeps both fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The fragment's type picks the period (0 Day, 1 Week, 2 All) and the position
                // picks the prefix: position 0 logs the plain name and any other position logs the
                // Send variant. For example, position 1 with type 1 logs SendRankingWeek. Any
                // other type logs nothing.
                switch (rankPages.get(position).getType()) {
                    case 0:
                        Analytics.logEvent(position == 0 ? "RankingDay" : "SendRankingDay");
                        MobclickAgent.onEvent(activity, position == 0 ? "RankingDay" : "SendRankingDay");
                        break;

                    case 1:
                        Analytics.logEvent(position == 0 ? "RankingWeek" : "SendRankingWeek");
                        MobclickAgent.onEvent(activity, position == 0 ? "RankingWeek" : "SendRankingWeek");
                        break;

                    case 2:
                        Analytics.logEvent(position == 0 ? "RankingAll" : "SendRankingAll");
                        MobclickAgent.onEvent(activity, position == 0 ? "RankingAll" : "SendRankingAll");
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void loadData() {

    }

    public static void start(Context c) {
        Intent intent = new Intent(c, GiftRankActivity.class);
        c.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(RefreshEvent message) {

    }

    /**
     * Non-static inner class, so it can read the activity's rankPages and titles; getItem returns
     * the fragments already created rather than new ones.
     */
    public class RankPagerAdapter extends FragmentPagerAdapter {


        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return rankPages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return rankPages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
