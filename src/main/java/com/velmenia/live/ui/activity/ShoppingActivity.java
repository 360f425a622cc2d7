/*
 * Shows a tabbed shop whose pages come from EquipmentPagerAdapter, opened on a page chosen from
 * the launch intent. It also tells subscribers which equipment ids the user owns. initView reads
 * the type, source and bean extras and builds the pager from them. loadData requests the owned ids
 * in the background and posts them as JSON on the default EventBus. Each tab selection is logged
 * to Analytics and MobclickAgent.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.EquipmentListDataBean;

import dotc.common.BaseActivity;

import java.util.List;

import app.live.Analytics;
import app.live.ApiManager;
import live.ApiParams;
import io.reactivex.functions.Consumer;
import app.live.EquipmentPagerAdapter;
import com.velmenia.live.core.utils.StaticMethodKt;
import app.live.ListUtils;
import app.live.RefreshEvent;
import io.reactivex.schedulers.Schedulers;
import app.live.StatusBarUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class ShoppingActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    public ViewPager viewPager;
    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;


    /**
     * type, source and bean come from intent extras. start leaves all three at their defaults (0,
     * -1 and null), startWithSource sets only source, and startWithBean sets type and bean.
     */
    public int type;
    public EquipmentListDataBean.ContentBean bean;
    public int source = -1;


    /**
     * Returns the activity field inherited from BaseActivity; the page listener uses it as the
     * Context for MobclickAgent.
     */
    public static Context getContext(ShoppingActivity shoppingActivity) {

        return shoppingActivity.activity;
    }

    @Override
    public void loadData() {
        ApiManager.getInstance()
                .getApiService()
                .getMyEquipmentIds(ApiParams.getInstance().requestBaseAlt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<List<Integer>>>() {
                    @Override
                    public void accept(ApiResult<List<Integer>> result) throws Exception {
                        // Only a zero errcode with a non-empty list posts an event. Any other
                        // result, including an empty list, leaves subscribers without an update.
                        if (result.errcode == 0) {
                            if (ListUtils.isNotEmpty(result.data)) {
                                final String json = StaticMethodKt.toJson2(result.data);
                                RefreshEvent event = new RefreshEvent("MY_EQUIPMENTS", json);
                                // The ids travel as a JSON string under the "MY_EQUIPMENTS" key,
                                // so subscribers must parse the string back into a list.
                                EventBus.getDefault().post(event);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // No owned ids are posted when the request fails.
                    }
                });

    }

    @Override
    public void initView() {
        type = getIntent().getIntExtra("type", 0);
        source = getIntent().getIntExtra("source", -1);
        bean = getIntent().getParcelableExtra("bean_data");
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
        setupViewPager();
    }


    public final void setupViewPager() {
        // The adapter receives the bean, type and source read from the intent, so initView must
        // read them before this runs.
        EquipmentPagerAdapter adapter = new EquipmentPagerAdapter(this, getSupportFragmentManager(), true, bean, type, source);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String name;
                // Only page 1 logs the mount tab event; page 0 and any other index log the avatar
                // tab event.
                if (position == 1) {
                    name = "MallMountTagCli";
                } else {
                    name = "MallAvatarTagCli";
                }
                Analytics.logAction(name);
                MobclickAgent.onEvent(getContext(ShoppingActivity.this), name);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // type 2 opens on page 1 and any other type opens on page 0. The listener is added before
        // this call, so the move to page 1 is logged as a tab selection.
        if (type == 2) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_shopping;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShoppingActivity.class);
        context.startActivity(intent);
    }

    public static void startWithSource(Context context, int source) {
        Intent intent = new Intent(context, ShoppingActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public static void startWithBean(Context context, int type, EquipmentListDataBean.ContentBean bean) {
        Intent intent = new Intent(context, ShoppingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bean_data", bean);
        context.startActivity(intent);
    }


}
