/*
 * Shows the outcome of a withdrawal request as one of three panels (success, failure or frozen),
 * chosen by the integer "statu" extra that the three static start methods put in the launching
 * intent. initView reads that extra into the shared static status and logs a matching event to
 * both Analytics and MobclickAgent. It then fills the chosen panel from the other extras and hides
 * the other two. On success, tapping the status area opens WithDrawProcessActivity with the
 * withdrawal id. On failure, the report link shows a feedback acknowledgment and hides itself.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import app.live.AppConfig;
import app.live.ToastUtil;
import app.live.Analytics;

public class WithDrawStatuActivity extends BaseActivity {

    @BindView(R.id.toolBar)
    public MyToolBar toolBar;

    @BindView(R.id.activity_with_draw_statu_icon)
    public ImageView mStatuIv;

    @BindView(R.id.activity_with_draw_succ_linear)
    public LinearLayout mSuccLinear;
    @BindView(R.id.with_draw_statu_succ_num)
    public TextView mWithDrawSuccNumTv;
    @BindView(R.id.with_draw_statu_succ_money)
    public TextView mMoneyTv;

    @BindView(R.id.with_draw_fail_statu_linear)
    public LinearLayout mFailLinear;
    @BindView(R.id.with_draw_fail_report)
    public TextView mReportTv;

    @BindView(R.id.with_draw_froze_statu_linear)
    public LinearLayout mFrozeLinear;
    @BindView(R.id.with_draw_froze_statu_time)
    public TextView mFrozeTime;

    @BindView(R.id.statu_all_rela)
    public RelativeLayout mStatuAllRela;



    /**
     * Filled only on the success path and otherwise stays 0. This is the value the status-area tap
     * passes on.
     */
    public long withdrawId;
    public String num;
    public String money;


    /**
     * Hour and minute strings shown in the frozen panel; they are set only when status is 3.
     */
    public String hour;
    public String minute;




    /**
     * Static, so it is shared by every instance and holds the value set by the latest initView.
     * getStatus returns it.
     */
    public static int status = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_with_draw_statu;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // A missing extra yields 1, so an intent without "statu" shows the success panel. A value
        // other than 1, 2 or 3 matches no branch, which leaves panel visibility, icon and title as
        // the layout defines them.
        status = intent.getIntExtra("statu", 1);
        if(status == 1){
            // Each branch reports the same event name to Analytics and MobclickAgent, keyed
            // by the logged-in user's id as a string.
            Analytics.logEventFull("WithdrawSuccessCount", "", AppConfig.getInstance().getLoginBean().getId() + "", "");
            Map<String, String> value1 = new HashMap<>();
            value1.put("WithdrawSuccessCount", AppConfig.getInstance().getLoginBean().getId() + "");
            MobclickAgent.onEvent(activity, "WithdrawSuccessCount", value1);

            num = intent.getStringExtra("num");
            money = intent.getStringExtra("money");
            withdrawId = intent.getLongExtra("id", 0);
            mSuccLinear.setVisibility(View.VISIBLE);
            mFailLinear.setVisibility(View.GONE);
            mFrozeLinear.setVisibility(View.GONE);

            mWithDrawSuccNumTv.setText(num);
            // Example: money "10" renders as "$ 10USD", with no space before the currency.
            mMoneyTv.setText("$ " + money + "USD");
            mStatuIv.setImageResource(R.mipmap.with_draw_succ_statu_icon);
            toolBar.setTitle(getResources().getString(R.string.complete_withdrawal_request));
        }else if(status == 2){
            Analytics.logEventFull("WithdrawWrongCount", "", AppConfig.getInstance().getLoginBean().getId() + "", "");
            Map<String, String> value1 = new HashMap<>();
            value1.put("WithdrawWrongCount", AppConfig.getInstance().getLoginBean().getId() + "");
            MobclickAgent.onEvent(activity, "WithdrawWrongCount", value1);

            mSuccLinear.setVisibility(View.GONE);
            mFailLinear.setVisibility(View.VISIBLE);
            mFrozeLinear.setVisibility(View.GONE);

            mStatuIv.setImageResource(R.mipmap.with_draw_fail_statu_icon);
            toolBar.setTitle(getResources().getString(R.string.withdrawal_failure));
        }else if(status == 3){
            Analytics.logEventFull("WithdrawFrozenCount", "", AppConfig.getInstance().getLoginBean().getId() + "", "");
            Map<String, String> value1 = new HashMap<>();
            value1.put("WithdrawFrozenCount", AppConfig.getInstance().getLoginBean().getId() + "");
            MobclickAgent.onEvent(activity, "WithdrawFrozenCount", value1);

            hour = intent.getStringExtra("hour");
            minute = intent.getStringExtra("min");

            mSuccLinear.setVisibility(View.GONE);
            mFailLinear.setVisibility(View.GONE);
            mFrozeLinear.setVisibility(View.VISIBLE);

            // hour and minute fill the try_later string's format arguments in that order; a
            // missing extra passes null.
            mFrozeTime.setText(getResources().getString(R.string.try_later, hour, minute));
            mStatuIv.setImageResource(R.mipmap.with_draw_froze_statu_icon);
            toolBar.setTitle(getResources().getString(R.string.withdrawal_failure));
        }
        // The right toolbar text closes the screen whatever the status is.
        toolBar.setOnRightTvClickListener(new MyToolBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }
        });
        mStatuAllRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the intent again rather than the static status, so only this screen's
                // own launch decides whether the tap opens the progress screen. Taps on failed and
                // frozen results do nothing.
                if(getIntent().getIntExtra("statu", 1) == 1){
                    WithDrawProcessActivity.start(WithDrawStatuActivity.this, getWithdrawId(WithDrawStatuActivity.this));
                }
            }
        });

    }
    @OnClick(R.id.with_draw_fail_report)
    public void onReportClick(View view){
        // The link is hidden after the first tap, so feedback is sent once per screen; the toast
        // is the only acknowledgment.
        Analytics.logEventFull("WithdrawWrongReportCli", "", "", "");
        MobclickAgent.onEvent(activity, "WithdrawWrongReportCli");

        mReportTv.setVisibility(View.GONE);
        ToastUtil.show(R.string.feed_back_receive);
    }

    @Override
    public void loadData() {

    }

    /**
     * Reads the instance field through the activity passed in; the success tap passes this screen.
     */
    public static long getWithdrawId(WithDrawStatuActivity activity) {
        return activity.withdrawId;
    }
    /**
     * Returns the value from the most recently initialized screen, or 1 if none has run yet.
     */
    public static int getStatus(){
        return  status;
    }


    /**
     * Each start method sets "statu" to the value initView branches on: 1 is success with number,
     * amount and id; 2 is failure with no data; 3 is frozen with retry hour and minute. The extra
     * keys here must match the ones read in initView.
     */
    public static void startSucc(Context activity, String num, String money, long withdrawId){
        Intent intent = new Intent(activity, WithDrawStatuActivity.class);
        intent.putExtra("statu", 1);
        intent.putExtra("num", num);
        intent.putExtra("money", money);
        intent.putExtra("id", withdrawId);
        activity.startActivity(intent);
    }
    public static void startFail(Context activity){
        Intent intent = new Intent(activity, WithDrawStatuActivity.class);
        intent.putExtra("statu", 2);
        activity.startActivity(intent);
    }
    public static void startFrozen(Context activity, String hour, String min){
        Intent intent = new Intent(activity, WithDrawStatuActivity.class);
        intent.putExtra("statu", 3);
        intent.putExtra("hour", hour);
        intent.putExtra("min", min);
        activity.startActivity(intent);
    }
}
