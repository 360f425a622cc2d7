/*
 * Builds the settings screen: rows that open the blocked list, live data, account binding,
 * convention and privacy web pages, a logout confirmation and a cache clearer. initView fills the
 * version label and hides the live data row for users whose sign flag isn't "1". It also gives
 * each row a ripple background and creates the handler. loadData shows the current cache size. The
 * binding routes every row's click into onClick, which switches on the view id. The clear-cache
 * path shares the handler and hideProgressRunnable with onDestroy, which removes any pending run.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.setting.blocked.BlackedListActivity;
import com.velmenia.live.core.utils.AnalyticsReportUtilsKt;
import com.velmenia.live.data.been.UserBean;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import app.live.AppConfig;
import app.live.Analytics;
import androidx.appcompat.app.AlertDialog;
import app.live.CacheUtils;
import app.live.DeviceUtils;
import app.live.DevModeUtils;
import app.live.LocaleManager;
import app.live.SessionManager;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    public MyToolBar toolbar;
    @BindView(R.id.cl_black_list)
    public ConstraintLayout clBlackList;
    @BindView(R.id.cl_live_data)
    public ConstraintLayout clLiveData;
    @BindView(R.id.cl_log_out)
    public ConstraintLayout tvLogOut;
    @BindView(R.id.cl_bind_list)
    public ConstraintLayout mBindList;
    @BindView(R.id.cl_nonage_convention)
    public ConstraintLayout clNonageConvention;
    @BindView(R.id.cl_community_convention)
    public ConstraintLayout clCommunityConvention;
    @BindView(R.id.set_packageName)
    public TextView packageName;
    @BindView(R.id.cl_privacy_policy)
    public ConstraintLayout clPrivacyPolicy;
    @BindView(R.id.cl_clear_cache)
    public ConstraintLayout clClearCache;
    @BindView(R.id.txt_setting_clear_cache)
    public TextView txtSettingClearCache;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.imageView_clear_finish)
    public ImageView imageViewClearFinish;
    public UserBean user;

    /**
     * Created at the end of initView. Clear-cache clicks post to it and onDestroy clears it, so
     * both rely on initView having run first.
     */
    public Handler handler;
    /**
     * Ends the clear-cache animation: it hides the spinner and shows the finish icon. The cache
     * size text, hidden on click, stays hidden.
     */
    public Runnable hideProgressRunnable = new Runnable() {
        public void run() {
            progressBar.setVisibility(View.GONE);
            imageViewClearFinish.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Starts the screen with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void loadData() {
        prepareData();
        try {
            // getCacheSize returns display text that is placed in the label as-is. If it throws,
            // the error is printed and the label keeps its layout text.
            String cacheSize = CacheUtils.getCacheSize(this);
            txtSettingClearCache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initView() {
        String appVersionName = DeviceUtils.getAppVersionName(activity);
        if (appVersionName != null && appVersionName.length() > 9) {
            packageName.setText("Android " + appVersionName.substring(0, 9));
        }
        // The live data row shows only when the sign flag equals "1"; null or any other value
        // hides it. Calling equals on the literal keeps a null flag from throwing.
        user = AppConfig.getInstance().getUserBean();
        if (!"1".equals(user.getSignFlag())) {
            clLiveData.setVisibility(View.GONE);
        }
        toolbar.setTitle(R.string.settings_title);
        // Tapping the toolbar title passes this activity to DevModeUtils.open.
        toolbar.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevModeUtils.open(SettingActivity.this);
            }
        });
        // Each row gets its own RippleDrawable instance, because a drawable carries its own bounds
        // and pressed state and one shared across rows would draw in the wrong place. The white
        // ColorDrawable is the row's content, and the ShapeDrawable is the mask that confines the
        // ripple to the row's rectangle.
        Drawable itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        // Corner radii of 0 make the mask a plain rectangle covering the whole
                        // shape bounds.
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clBlackList.setBackground(itemDrawable);
        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clLiveData.setBackground(itemDrawable);
        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        tvLogOut.setBackground(itemDrawable);

        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        mBindList.setBackground(itemDrawable);

        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clCommunityConvention.setBackground(itemDrawable);
        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clNonageConvention.setBackground(itemDrawable);
        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clPrivacyPolicy.setBackground(itemDrawable);
        itemDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")),
                new ColorDrawable(Color.WHITE),
                new ShapeDrawable(new RectShape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        canvas.drawRoundRect(new RectF(0, 0,
                                getWidth(),
                                getHeight()), 0, 0, paint);
                    }
                }));
        clClearCache.setBackground(itemDrawable);
        // The no-argument constructor binds the handler to the current thread's looper, so
        // runnables posted to it run on that thread.
        handler = new android.os.Handler();
    }

    public final void prepareData() {

    }

    /**
     * Each id listed here must match a row wired in the binding and is one case in the switch
     * below. An id with no case does nothing.
     */
    @OnClick({R.id.cl_black_list, R.id.cl_live_data, R.id.cl_bind_list,
            R.id.cl_log_out, R.id.cl_community_convention, R.id.cl_clear_cache, R.id.cl_privacy_policy, R.id.cl_nonage_convention})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_black_list:
                // Each tap is reported twice, through Analytics and MobclickAgent, under the same
                // event name, before the next screen opens.
                Analytics.logEvent("BlockedListCli");
                MobclickAgent.onEvent(activity, "BlockedListCli");
                BlackedListActivity.Companion.start(this);
                break;
            case R.id.cl_live_data:
                Analytics.logEvent("CoinsPageCli");
                MobclickAgent.onEvent(activity, "CoinsPageCli");
                LiveDataActivity.start(this);
                break;
            case R.id.cl_bind_list:
                startActivity(new Intent(this, BindActivity.class));
                break;
            case R.id.cl_log_out:
                Analytics.logEvent("SignOutCli");
                MobclickAgent.onEvent(activity, "SignOutCli");
                // Logout is only asked for here; nothing happens until the positive button is
                // pressed.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(getString(R.string.login_sure_infor));
                dialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // The cancel handler is empty, because an AlertDialog button dismisses
                            // the dialog by itself; pressing it only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialog.setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // SessionManager.logout runs from the dialog's button callback, on
                                // the main thread.
                                SessionManager.logout();
                            }
                        });
                dialog.show();
                break;
            case R.id.cl_community_convention:
                AnalyticsReportUtilsKt.analyticsReport("SetCommunityCli", this);
                // The page is chosen by the prefix of the current language tag: "ar_" or "vi_"
                // select a localized page, and any other language, "id_" included, gets the
                // default page.
                if (LocaleManager.Companion.getLanguage().startsWith("ar_")) {
                    WebActivity.start(this, "https://pages.example/community-convention-ar", getString(R.string.txt_setting_community_convention));
                } else if (LocaleManager.Companion.getLanguage().startsWith("vi_")) {
                    WebActivity.start(this, "https://pages.example/community-convention-vi", getString(R.string.txt_setting_community_convention));
                } else if (LocaleManager.Companion.getLanguage().startsWith("id_")) {
                    WebActivity.start(this, "https://pages.example/community-convention", getString(R.string.txt_setting_community_convention));
                } else {
                    WebActivity.start(this, "https://pages.example/community-convention", getString(R.string.txt_setting_community_convention));
                }
                break;
            case R.id.cl_nonage_convention:
                AnalyticsReportUtilsKt.analyticsReport("SetMinorCli", this);
                // Unlike the community page, "id_" has its own page here, so the four branches
                // open four different pages.
                if (LocaleManager.Companion.getLanguage().startsWith("ar_")) {
                    WebActivity.start(this, "https://pages.example/minors-convention-ar", getString(R.string.txt_setting_nonage_convention));
                } else if (LocaleManager.Companion.getLanguage().startsWith("vi_")) {
                    WebActivity.start(this, "https://pages.example/minors-convention-vi", getString(R.string.txt_setting_nonage_convention));
                } else if (LocaleManager.Companion.getLanguage().startsWith("id_")) {
                    WebActivity.start(this, "https://pages.example/minors-convention-indonesia", getString(R.string.txt_setting_nonage_convention));
                } else {
                    WebActivity.start(this, "https://pages.example/minors-convention", getString(R.string.txt_setting_nonage_convention));
                }
                break;
            case R.id.cl_privacy_policy:
                AnalyticsReportUtilsKt.analyticsReport("SetPrivacy", this);
                // The privacy page is the same for every language.
                WebActivity.start(this, "https://pages.example/privacy-policy/home", getString(R.string.privacy_title));
                break;

            case R.id.cl_clear_cache:
                AnalyticsReportUtilsKt.analyticsReport("SetCleanCli", this);
                // The size text and any earlier finish icon are hidden before the spinner is
                // shown, so only the spinner is visible while clearing.
                txtSettingClearCache.setVisibility(View.GONE);
                imageViewClearFinish.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The spinner's timing does not depend on clearCache: hideProgressRunnable is
                // posted for 1000 ms after this call returns.
                CacheUtils.clearCache(this);

                // A second tap before the delay ends posts another run; both runs set the same
                // visibility.
                handler.postDelayed(hideProgressRunnable, 1000);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from touching views after destruction when the
        // user leaves within the 1000 ms delay.
        handler.removeCallbacks(hideProgressRunnable);
    }
}
