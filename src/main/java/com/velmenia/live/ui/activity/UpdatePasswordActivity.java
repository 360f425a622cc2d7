/*
 * Runs a password update as a two-page ViewPager and receives the phone number through the
 * "phone_num" extra. loadData builds both fragments at the start and gives them to a
 * FragmentPagerAdapter. A page-change listener keeps the toolbar's fragment and title in step with
 * the visible page. Back presses go through handleBack, which asks for confirmation when page 1 is
 * showing or while the first fragment reports a running countdown. Otherwise it falls back to the
 * default back handling. The EventBus subscription is tied to onResume and onPause.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.velmenia.live.ui.fragment.UpdatePasswordFragment1;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;
import dotc.common.view.NoScrollViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.live.ConfirmDialog;
import app.live.UpdatePasswordFragment2;
import app.live.VerifyCodeEvent;

import com.velmenia.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two-page password update flow: page 0 holds UpdatePasswordFragment1 and page 1 holds
 * UpdatePasswordFragment2. Only a VerifyCodeEvent moves the pager forward.
 */
public class UpdatePasswordActivity extends BaseActivity {

    @BindView(R.id.title)
    public MyToolBar toolBar;

    @BindView(R.id.view_page)
    public NoScrollViewPager viewPage;

    /**
     * Each dialog is created on its first use and reused by later back presses, so its listener is
     * replaced on every show.
     */
    private ConfirmDialog updateBackDialog;
    private ConfirmDialog sendCodeBackDialog;
    /**
     * Starts as the intent extra, which may be null, and is overwritten by the phone carried in a
     * VerifyCodeEvent.
     */
    private String phoneNum;

    private UpdatePasswordFragment1 firstFragment;
    private UpdatePasswordFragment2 secondFragment;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * When phoneNum is null or empty no extra is added, so loadData reads null and the first
     * fragment is created with a null phone.
     */
    public static void start(Context context, String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)){
            context.startActivity(new Intent(context, UpdatePasswordActivity.class));
        } else {
            Intent intent = new Intent(context, UpdatePasswordActivity.class);
            intent.putExtra("phone_num", phoneNum);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.activity_update_password;
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phone_num");
        firstFragment = UpdatePasswordFragment1.Companion.newInstance(phoneNum);
        secondFragment = new UpdatePasswordFragment2();
        // getItem hands back the same two instances built above, and a count of 2 keeps the
        // default null branch out of reach.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return firstFragment;
                    case 1:
                        return secondFragment;
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

        };
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second page.
                if (position != 0) {
                    toolBar.setFragment(secondFragment);
                    toolBar.setTitle(com.velmenia.live.R.string.updatePassword2);
                } else {
                    toolBar.setFragment(firstFragment);
                    toolBar.setTitle(com.velmenia.live.R.string.updatePassword1);
                }
            }
        });
        // The listener is attached before the adapter so that page changes made from here on
        // update the toolbar.
        viewPage.setAdapter(pagerAdapter);
        viewPage.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 收到带手机号的粘性事件后，切换到第二页
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VerifyCodeEvent phoneEvent) {
        // The event must be removed first, because register() in the next onResume would deliver a
        // sticky event again and repeat the page switch.
        EventBus.getDefault().removeStickyEvent(phoneEvent);
        phoneNum = phoneEvent.getPhone();
        // The second fragment receives the phone before its page becomes visible.
        secondFragment.setPhone(phoneNum);
        viewPage.setCurrentItem(1);
    }

    /**
     * The subscription only lives between onResume and onPause. A VerifyCodeEvent posted while paused
     * still arrives, because it is sticky.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    private void handleBack() {
        // Page index is checked before the countdown, so on page 1 the countdown state is never
        // consulted.
        if (viewPage.getCurrentItem() != 0) {
            if (updateBackDialog == null) {
                updateBackDialog = new ConfirmDialog(this, true);
            }
            updateBackDialog.show(getResources().getString(com.velmenia.live.R.string.returnUpdate), "", "", new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    updateBackDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Confirming on page 1 only steps back to page 0 and keeps the activity open.
                    viewPage.setCurrentItem(0);
                    updateBackDialog.dismiss();
                }
            });

        } else if(firstFragment.getCountingDown()){
            if (sendCodeBackDialog == null) {
                sendCodeBackDialog = new ConfirmDialog(this, true);
            }
            sendCodeBackDialog.show(getResources().getString(com.velmenia.live.R.string.returnSendCode), "", "", new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {
                    sendCodeBackDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // Confirming during the countdown leaves for PhoneLoginActivity and closes
                    // this screen.
                    PhoneLoginActivity.start(UpdatePasswordActivity.this);
                    finish();
                }
            });
        } else {
            // super is called rather than onBackPressed, because the override routes back here and
            // would recurse.
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {

    }
}
