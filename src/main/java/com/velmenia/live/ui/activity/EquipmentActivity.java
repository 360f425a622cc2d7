/*
 * Shows equipment in a two-tab pager whose tabs use a custom layout with a name label and a dot
 * marker. Callers open it through start or startWithPageType, which put the page type into the
 * PAGE_TYPE extra. initView reads that type, sets up the toolbar for it and then calls
 * setupViewPager. setupViewPager passes the type to EquipmentPagerAdapter and links the tab layout
 * to the pager before calling initTabs, because that link creates the tabs initTabs customizes. A
 * tab listener keeps label colours and dot visibility in step with the selected page, and
 * updateTabDot turns dots on.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

import app.live.EquipmentPagerAdapter;
import app.live.Analytics;
import app.live.StatusBarUtil;

import dotc.common.BaseActivity;

public class EquipmentActivity extends BaseActivity {

    /**
     * Opens the screen without the PAGE_TYPE extra, so initView falls back to page type 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EquipmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * initView reads type back: 0 and 1 each pick a toolbar setup, and any other value leaves the
     * title and right icons unset.
     */
    public static void startWithPageType(Context context, int type) {
        Intent intent = new Intent(context, EquipmentActivity.class);
        intent.putExtra("PAGE_TYPE", type);
        context.startActivity(intent);
    }

    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;
    @BindView(R.id.viewPager)
    public ViewPager viewPager;
    @BindView(R.id.myToolBar)
    public MyToolBar mToolBar;
    
    // 0: equipment list, 1: expired equipment
    public int pageType;
    
    @Override
    public void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
        // Must be read before setupViewPager below, which hands pageType to the adapter; a missing
        // extra gives 0.
        pageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        if (0 == pageType) {
            mToolBar.setTitle(R.string.equipment);
            // Only the type-0 screen sets the history button image; its click handler below opens
            // a second copy of this screen with type 1.
            mToolBar.setSubRightViewRes(R.mipmap.history);
            mToolBar.setRightViewVisible(true);
            mToolBar.setRightIcon(R.mipmap.im_shopping);
        } else if (1 == pageType) {
            mToolBar.setTitle(R.string.expired);
            mToolBar.setRightViewVisible(true);
            mToolBar.setRightIcon(R.mipmap.im_shopping);
        }
        mToolBar.setOnSubRightClickListener(new MyToolBar.OnSubRightClickListener() {
            @Override
            public void onSubRightClick(View v) {
                // Starts a new instance on top of this one rather than switching this screen's
                // pages.
                startWithPageType(EquipmentActivity.this, 1);
            }
        });
        mToolBar.setOnRightClickListener(new MyToolBar.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // The same event name goes to both the app's analytics and MobclickAgent before
                // the shop opens with source value 1.
                Analytics.logAction("EquipMallBtnCli");
                MobclickAgent.onEvent(activity, "EquipMallBtnCli");
                ShoppingActivity.startWithSource(EquipmentActivity.this, 1);
            }
        });
        setupViewPager();
    }
    
    @Override
    public void loadData() {
        
    }
    
    /**
     * Runs after setupWithViewPager, so getTabAt(i) returns the tabs that call created. Each tab
     * gets the tab_equipment layout and its title from tabTitles, which assumes the adapter has
     * two pages. Only tab 0 gets the selected colour up front, matching the pager's start at item
     * 0. The other tab keeps the layout's own text colour until it is first selected.
     */
    public final void initTabs() {
        String[] tabTitles = {activity.getString(R.string.avatar_box), activity.getString(R.string.mount)};
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.tab_equipment);
            if (i == 0) {
                TextView textView = tab.getCustomView().findViewById(io.rong.imlib.R.id.name);
                textView.setTextColor(Color.parseColor("#000000"));
            }
            TextView textView = tab.getCustomView().findViewById(io.rong.imlib.R.id.name);
            textView.setText(tabTitles[i]);
        }
        // Selecting a tab turns its label black and moves the pager. Unselecting greys the label
        // and hides its dot, so a dot shown by updateTabDot clears once the user leaves that tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab.getCustomView().findViewById(io.rong.imlib.R.id.name);
                textView.setTextColor(Color.parseColor("#C2C2C2"));
                ImageView dot = tab.getCustomView().findViewById(R.id.dot);
                dot.setVisibility(View.GONE);
            }
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = tab.getCustomView().findViewById(io.rong.imlib.R.id.name);
                textView.setTextColor(Color.parseColor("#000000"));
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    /**
     * position is 1-based: 1 shows the dot on the first tab, 2 on the second, and any other value
     * does nothing. Dots are hidden only by the unselect callback, never here.
     */
    public void updateTabDot(int position) {
        if (position == 1) {
            ImageView dot = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.dot);
            dot.setVisibility(View.VISIBLE);
        } else if (position == 2){
            ImageView dot = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.dot);
            dot.setVisibility(View.VISIBLE);
        }
    }

    public final void setupViewPager(){
        // The adapter is built from pageType, so the same pager serves both the equipment screen
        // and the expired screen.
        EquipmentPagerAdapter adapter = new EquipmentPagerAdapter(this, getSupportFragmentManager(),pageType);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        initTabs();
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_equipment;
    }
    

}
