/*
 * Shows a wallet history screen: a two-tab switcher above a pager that holds a withdrawal history
 * page and a diamond history page. initView reads the withdraw flag from AppConfig. When that flag
 * is off, it clears diamondTabEnabled and hides the switcher, so the adapter reports one page, and
 * that page is the diamond history. Tab clicks and page swipes both recolour the two labels and
 * toggle their indicators. Clicks are throttled by checkDoubleClick through the shared
 * lastClickTime.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.velmenia.live.R;

import dotc.common.BaseActivity;

import app.live.AppConfig;
import live.HistoryPagerAdapter;
import live.WalletDiamondHistoryFragment;
import app.live.WalletWithDrawHistoryFragment;

public class WalletWithDrawHistoryAllActivity extends BaseActivity {

    @BindView(R.id.wallet_hisitory_switcher)
    public LinearLayout mSwitcher;
    @BindView(R.id.wallet_hisitory_switcher_withdraw)
    public ConstraintLayout mWithDrawTab;
    @BindView(R.id.wallet_hisitory_switcher_diamond)
    public ConstraintLayout mDiamondTab;
    @BindView(R.id.wallet_hisitory_switcher_withdraw_tv)
    public TextView mWithDrawTv;
    @BindView(R.id.wallet_hisitory_switcher_withdraw_indic)
    public TextView mWithDrawIndicator;
    @BindView(R.id.wallet_hisitory_switcher_diamond_tv)
    public TextView mDiamondTv;
    @BindView(R.id.wallet_hisitory_switcher_diamond_indic)
    public TextView mDiamondIndicator;
    @BindView(R.id.wallet_hostory_divide)
    public TextView mDivider;
    @BindView(R.id.wallet_hostory_divide_viewpager)
    public RtlViewPager mHistoryViewPager;

    /**
     * Read by the adapter's getCount and getItem, so it must be settled before the adapter is
     * attached in initView.
     */
    public boolean diamondTabEnabled = true;

    /**
     * Time in milliseconds of the last click that checkDoubleClick accepted. It starts at 0, so
     * the first click passes.
     */
    public long lastClickTime;
    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_with_draw_history_all;
    }

    @Override
    public void initView() {
        // With withdraw off there is only one page, so the switcher is hidden instead of showing a
        // tab for a page that does not exist.
        if (!AppConfig.getInstance().isWithdrawEnabled()) {
            diamondTabEnabled = false;
            mSwitcher.setVisibility(View.GONE);
        }
        mHistoryViewPager.setAdapter(pagerAdapter);
        // ViewPager raises limits below 1 to 1, so a neighbouring page is still kept alive.
        mHistoryViewPager.setOffscreenPageLimit(0);

        mHistoryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Keeps the header in step with swipes as well as taps. Position 0 highlights withdraw
            // and 1 highlights diamond; any other position leaves the header unchanged.
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    mWithDrawTv.setTextColor(getResources().getColor(R.color.text_1A181B));
                    mDiamondTv.setTextColor(getResources().getColor(R.color.text_441A181B));
                    mWithDrawIndicator.setVisibility(View.VISIBLE);
                    mDiamondIndicator.setVisibility(View.GONE);
                } else if (i == 1) {
                    mWithDrawTv.setTextColor(getResources().getColor(R.color.text_441A181B));
                    mDiamondTv.setTextColor(getResources().getColor(R.color.text_1A181B));
                    mWithDrawIndicator.setVisibility(View.GONE);
                    mDiamondIndicator.setVisibility(View.VISIBLE);
                }
            }
        });


        mWithDrawTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap within 500 ms of an accepted one is dropped before any view
                // changes.
                if (checkDoubleClick()) return;
                mWithDrawTv.setTextColor(getResources().getColor(R.color.text_1A181B));
                mDiamondTv.setTextColor(getResources().getColor(R.color.text_441A181B));
                mWithDrawIndicator.setVisibility(View.VISIBLE);
                mDiamondIndicator.setVisibility(View.GONE);
                // If the page actually changes, onPageSelected then repaints the header again with
                // the same values.
                mHistoryViewPager.setCurrentItem(0);
            }
        });
        mDiamondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDoubleClick()) return;
                mWithDrawTv.setTextColor(getResources().getColor(R.color.text_441A181B));
                mDiamondTv.setTextColor(getResources().getColor(R.color.text_1A181B));
                mWithDrawIndicator.setVisibility(View.GONE);
                mDiamondIndicator.setVisibility(View.VISIBLE);
                mHistoryViewPager.setCurrentItem(1);
            }
        });


    }

    @Override
    public void loadData() {
    }


    /**
     * Built during field initialisation, before initView runs. Its page count is read only when
     * the pager asks, so the flag set in initView still applies.
     */
    public HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager()) {
        // Overridden with an empty body, so nothing runs when the pager reports its primary page.
        @Override
        public void setPrimaryItem(Fragment fragment, int position) {
        }

        @Override
        public int getCount() {
            // Two pages normally, one when the withdraw flag turned the diamond tab off.
            return diamondTabEnabled ? 2 : 1;
        }

        @Override
        public Fragment getItem(int i) {
            // With only one page, the diamond history is the sole page shown
            if (!diamondTabEnabled) {
                return new WalletDiamondHistoryFragment();
            }
            switch (i) {
                case 0:
                    return new WalletWithDrawHistoryFragment();
                case 1:
                    return new WalletDiamondHistoryFragment();
            }
            // Reached only for positions above 1, which getCount never allows.
            return null;
        }
    };

    // Returns true when called again within MIN_CLICK_DELAY_TIME ms of the last accepted click
    public final boolean checkDoubleClick() {
        // Example: with lastClickTime 10,000, a click at 10,300 gives 9,800, not greater, so it is
        // rejected. A click at 10,600 gives 10,100, so it is accepted and lastClickTime becomes
        // 10,600. Rejected clicks never move lastClickTime.
        if (System.currentTimeMillis() - MIN_CLICK_DELAY_TIME > lastClickTime) {
            lastClickTime = System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }

    private final static long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Builds an explicit intent from the caller's context; no extras are passed.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context,WalletWithDrawHistoryAllActivity.class));
    }


}
