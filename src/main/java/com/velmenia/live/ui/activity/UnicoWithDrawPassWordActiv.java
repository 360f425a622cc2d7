/*
 * Collects a six-digit numeric payment password for withdrawals, asks for it twice, and sends it
 * to the server only when both entries match. A text watcher on the password field and the confirm
 * button drive the same two-round flow. Both share the firstInput, firstPassword, confirmPassword
 * and requesting fields. The isReSetPassWord intent extra chooses between the reset and the set
 * endpoints in sendPasswordRequest. On a mismatch a dialog offers a restart or an exit, and the
 * exit may open WithDrawNumActivity with the amounts received through launch.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.App;
import com.velmenia.live.R;
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawNumActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.ui.widget.PasswordEditText;

import dotc.common.BaseActivity;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.AppConfig;
import app.live.RxTransformers;
import app.live.Analytics;
import app.live.TipDialog;
import app.live.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicoWithDrawPassWordActiv extends BaseActivity{

    /**
     * Filled in by UnicoWithDrawPassWordActiv_ViewBinding from the matching view ids, and set back
     * to null by its unbind.
     */
    @BindView(R.id.pass_word_view)
    public PasswordEditText mPassWordEt;

    @BindView(R.id.pass_word_title)
    public TextView mTitleTv;

    @BindView(R.id.pass_word_confirm)
    public TextView mConfirmTv;

    @BindView(R.id.root)
    public ConstraintLayout mRootView;

    /**
     * Holds the entry from the first round; it is compared with confirmPassword before any request
     * is sent.
     */
    public String firstPassword;
    public String confirmPassword;
    /**
     * True while the first of the two entries is being typed; the watcher and the button both read
     * it to decide which field the input belongs to.
     */
    public boolean firstInput = true;
    /**
     * The amounts come from launch and are only forwarded to WithDrawNumActivity when the user
     * leaves after a mismatch.
     */
    public String goldNum;
    public String real_money;
    /**
     * Stops edits from being stored while a six-digit entry is handled or a request is in flight;
     * error, success and restart clear it.
     */
    public boolean requesting = false;
    /**
     * Read from the isReSetPassWord extra; true sends the password to resetPayPassword and false
     * sends it to setPayPassword.
     */
    public boolean is_re_set_pass_word;
    public String min_withdraw_balance;//最小需要多少提现
    public String min_withdraw_gold_amount;//最小金币提现数值

    @Override
    public void initView(){

    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_unico_with_draw_pass_word;
    }

    @Override
    public void loadData(){
        // Missing extras give false or null. launchResetPassword sets only the flag, so the amount
        // fields stay null on that path.
        is_re_set_pass_word = getIntent().getBooleanExtra("isReSetPassWord",false);
        goldNum = getIntent().getStringExtra("goldNum");
        real_money = getIntent().getStringExtra("realMoney");
        min_withdraw_balance = getIntent().getStringExtra("minWithdrawBalance");
        min_withdraw_gold_amount = getIntent().getStringExtra("minWithdrawGoldAmount");

        // Uses a numeric keyboard and forces left-to-right layout, so the digits keep their order
        // even under a right-to-left locale.
        mPassWordEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPassWordEt.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mPassWordEt.setTextDirection(View.TEXT_DIRECTION_INHERIT);
        // Starts disabled; the watcher submits by itself once six digits are typed.
        mConfirmTv.setEnabled(false);

        mPassWordEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2){

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){

            }

            @Override
            public void afterTextChanged(Editable editable){
                // Empty text is ignored so it cannot overwrite the stored entries. This includes
                // the clearing done between rounds.
                String input = editable.toString();
                if (TextUtils.isEmpty(input)){
                    return;
                }
                // Treats a non-digit as the last character typed and drops it. The setText call
                // re-enters this watcher, so "12a" becomes "12" and is handled on that pass.
                if (!isDigitsOnly(input)){
                    mPassWordEt.setText(input.substring(0, input.length() - 1));
                    return;
                }
                // A pasted "12345678" is cut to "123456". The resulting setText fires the watcher
                // again, which then handles the six digits.
                if (input.length() > 6){
                    mPassWordEt.setText(input.substring(0, 6));
                    return;
                }
                if (requesting){
                    return;
                }
                // Partial input is stored as well, so the button handler and the six-digit check
                // below always see the latest value.
                if (firstInput){
                    firstPassword = input;
                } else {
                    confirmPassword = input;
                }
                // Example: typing the sixth digit of "123456" in the first round stores it as
                // firstPassword, then the field is cleared for the second round.
                if (input.length() == 6){
                    if (requesting){
                        return;
                    }
                    requesting = true;

                    mConfirmTv.setEnabled(false);

                    // No request is sent after the first round, so requesting is released at once.
                    // The clearing is posted so that setText does not run inside the current
                    // afterTextChanged call.
                    if (firstInput){
                        requesting = false;
                        firstInput = false;
                        mPassWordEt.post(new Runnable() {
                            @Override
                            public void run() {
                                mPassWordEt.setText("");
                                mTitleTv.setText(getResources().getString(R.string.insert_pwd_again));
                            }
                        });
                    } else {
                        // Guards the second round against a stale or partial confirmPassword
                        // before the two entries are compared.
                        if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() != 6){
                            requesting = false;
                            return;
                        }
                        if (confirmPassword.equals(firstPassword)){ // 输出一样验证成功
                            sendPasswordRequest();
                        } else { // 验证失败，提示重试
                            // The left button restarts from the first entry. The right button
                            // leaves, and opens the amount screen only when an amount was passed
                            // in.
                            TipDialog dialog = new TipDialog(UnicoWithDrawPassWordActiv.this);
                            dialog.show(getResources().getString(R.string.tip), getResources().getString(R.string.pwd_not_match) + " , " + getResources().getString(R.string.pls_try_agian), "", getResources().getString(R.string.confirm_text), new TipDialog.OnButtonClickListener() {
                                @Override
                                public void onLeftClick() {
                                    dialog.dismiss();
                                    mConfirmTv.setEnabled(false);
                                    mTitleTv.setText(getResources().getString(R.string.insert_first_noti));
                                    mPassWordEt.setText("");
                                    confirmPassword = "";
                                    firstPassword = "";
                                    firstInput = true;
                                    requesting = false;
                                }

                                @Override
                                public void onRightClick() {
                                    dialog.dismiss();
                                    // One non-empty amount is enough. launchResetPassword passes
                                    // none, so on that path this button just finishes the screen.
                                    if (!TextUtils.isEmpty(goldNum) || !TextUtils.isEmpty(real_money)){
                                        WithDrawNumActivity.start(UnicoWithDrawPassWordActiv.this,goldNum,real_money,min_withdraw_balance,min_withdraw_gold_amount,null,null,null);
                                    }
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    // Fewer than six digits keeps the button disabled.
                    mConfirmTv.setEnabled(false);
                }
            }
        });

        // Handles a tap with the same two rounds as the watcher. It does nothing until the current
        // round holds exactly six digits.
        mConfirmTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Moves to the second round the same way the watcher does: new title, empty field,
                // button disabled again.
                if (firstInput){// 输入第一次，提示输入第二次
                    if (TextUtils.isEmpty(firstPassword) || firstPassword.length() != 6){
                        return;
                    }
                    mTitleTv.setText(getResources().getString(R.string.insert_pwd_again));
                    mPassWordEt.setText("");
                    mConfirmTv.setEnabled(false);
                    firstInput = false;
                } else {
                    if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() != 6){
                        return;
                    }
                    if (confirmPassword.equals(firstPassword)){ // 输出一样验证成功
                        sendPasswordRequest();
                    } else { // 验证失败，提示重试
                        TipDialog dialog = new TipDialog(UnicoWithDrawPassWordActiv.this);
                        dialog.show(getResources().getString(R.string.tip), getResources().getString(R.string.pwd_not_match) + " , " + getResources().getString(R.string.pls_try_agian), "", getResources().getString(R.string.confirm_text), new TipDialog.OnButtonClickListener(){
                            @Override
                            public void onLeftClick(){
                                dialog.dismiss();
                                mConfirmTv.setEnabled(false);
                                mTitleTv.setText(getResources().getString(R.string.insert_first_noti));
                                mPassWordEt.setText("");
                                confirmPassword = "";
                                firstPassword = "";
                                firstInput = true;
                            }

                            @Override
                            public void onRightClick(){
                                dialog.dismiss();
                                if (!TextUtils.isEmpty(goldNum) || !TextUtils.isEmpty(real_money)){
                                    WithDrawNumActivity.start(UnicoWithDrawPassWordActiv.this,goldNum,real_money,min_withdraw_balance,min_withdraw_gold_amount,null,null,null);
                                }
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Focus is requested first so that the keyboard opened below has a target view.
     */
    @Override
    public void onResume(){
        super.onResume();
        mPassWordEt.setFocusable(true);
        mPassWordEt.setFocusableInTouchMode(true);
        mPassWordEt.requestFocus();
        // 自动开启软键盘
        final Timer timer = new Timer();
        // After 250 ms the keyboard is shown from the Timer's thread. The timer is then cancelled
        // so its thread ends; each resume creates a new Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)mPassWordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPassWordEt, 0);
                timer.cancel();
            }
        }, 250);
    }

    /**
     * Sends both entries to the server and returns early, releasing requesting, if they differ.
     * The two branches handle the result the same way, except that only the set branch logs
     * analytics.
     */
    public final void sendPasswordRequest(){
        if (!confirmPassword.equals(firstPassword)){
            requesting = false;
            return;
        }
        if (is_re_set_pass_word){
            ApiManager.getInstance().getApiService().resetPayPassword(ApiParams.getInstance().requestPayPassword(firstPassword, confirmPassword))
                    .compose(RxTransformers.bindActivity(this))
                    .subscribe(new ApiObserver<ApiResult>(this){

                        @Override
                        public void onError(Throwable e){
                            // requesting is cleared before the base observer handles the error, so
                            // typing six digits can trigger a new attempt.
                            requesting = false;
                            super.onError(e);
                        }

                        @Override
                        public void onSuccess(ApiResult bean){
                            requesting = false;
                            // On success a centered custom toast is shown and the screen closes
                            // after 500 ms. A non-zero errcode shows the server message and keeps
                            // the screen open. A null result does neither.
                            if (bean != null && bean.errcode == 0){
                                View view = LayoutInflater.from(UnicoWithDrawPassWordActiv.this).inflate(R.layout.with_draw_pwd_set_succ_toast,null);
                                Toast toast=new Toast(App.getAppContext());
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(view);
                                toast.show();
                                mConfirmTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },500);
                            } else if (bean != null){
                                ToastUtil.show(bean.msg);
                            }
                        }
                    });
        } else {
            ApiManager.getInstance().getApiService().setPayPassword(ApiParams.getInstance().requestPayPassword(firstPassword, confirmPassword))
                    .compose(RxTransformers.bindActivity(this))
                    .subscribe(new ApiObserver<ApiResult>(this){

                        @Override
                        public void onError(Throwable e){
                            requesting = false;
                            super.onError(e);
                        }

                        @Override
                        public void onSuccess(ApiResult bean){
                            // Released first so that any outcome below allows another attempt.
                            requesting = false;
                            if (bean != null && bean.errcode == 0){
                                // Records the successful set under the user's id, both through
                                // Analytics and through Umeng's MobclickAgent.
                                Analytics.logEventFull("WithdrawSetpasSuccessUV", "", "" + AppConfig.getInstance().getLoginBean().getId(), "");
                                Map<String, String> map = new HashMap<>();
                                map.put("WithdrawSetpasSuccessUV", "" + AppConfig.getInstance().getLoginBean().getId());
                                MobclickAgent.onEvent(UnicoWithDrawPassWordActiv.this.mContext, "WithdrawSetpasSuccessUV", map);
                                View view = LayoutInflater.from(UnicoWithDrawPassWordActiv.this).inflate(R.layout.with_draw_pwd_set_succ_toast,null);
                                Toast toast=new Toast(App.getAppContext());
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setView(view);
                                toast.show();
                                mConfirmTv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },500);
                            } else if (bean != null){
                                ToastUtil.show(bean.msg);
                            }
                        }
                    });
        }
    }

    /**
     * Matches only strings made entirely of the digits 0 to 9. The * quantifier makes the empty
     * string match too, so "12a" returns false and "" returns true.
     */
    public final boolean isDigitsOnly(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()){
            return false;
        }else return true;
    }

    /**
     * Opens the screen in set mode with the withdrawal amounts. No isReSetPassWord extra is added,
     * so loadData reads false.
     */
    public static void launch(Context context, String gold_num, String real_money,String min_pay,String min_gold){
        Intent intent = new Intent(context, UnicoWithDrawPassWordActiv.class);
        intent.putExtra("goldNum",gold_num);
        intent.putExtra("realMoney",real_money);
        intent.putExtra("minWithdrawBalance",min_pay);
        intent.putExtra("minWithdrawGoldAmount",min_gold);
        context.startActivity(intent);
    }

    /**
     * Passes only the flag, so goldNum, real_money and both minimums remain null in loadData.
     */
    public static void launchResetPassword(Context context,boolean is_re_set_pass_word){
        Intent intent = new Intent(context, UnicoWithDrawPassWordActiv.class);
        intent.putExtra("isReSetPassWord",is_re_set_pass_word);
        context.startActivity(intent);
    }
}
