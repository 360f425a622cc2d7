/*
 * Lets a user choose how many coins to withdraw and checks the amount against balance limits
 * passed in by the caller. It then runs a confirmation dialog, a password dialog and a withdrawal
 * request. loadData turns the intent extras into BigDecimal limits, and the text-change handler
 * keeps moneyInput and the confirm button in step with the field. The confirm click runs the
 * checks before opening WithdrawConfirmDialog, whose confirm leads to showPasswordDialog and then
 * to submitWithdraw; the server result opens a status screen, a retry prompt or a tip. While the
 * password dialog is up, a global layout listener shifts it by the keyboard height, measured
 * against rootHeight.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.wallet.coins.withdraw.bindbank.WithDrawBindBankActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.WithDrawChargeGoldBean;
import com.velmenia.live.ui.widget.MyToolBar;
import com.velmenia.live.ui.widget.WithdrawPasswordConfirmDialogFragment;

import dotc.common.BaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.Analytics;
import app.live.BankInfoEvent;
import app.live.ConfirmDialog;
import app.live.AppLogger;
import app.live.RxTransformers;
import app.live.ScreenUtil;
import app.live.ToastUtil;
import app.live.SharedPrefsUtil;
import app.live.WithdrawConfirmDialog;
import app.live.WithdrawTipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithDrawNumActivity extends BaseActivity {

    @BindView(R.id.toolBar)
    public MyToolBar toolBar;

    @BindView(R.id.root)
    public LinearLayout root;

    @BindView(R.id.with_draw_rule_first)
    public TextView mFirstTipTv; //第一条提示

    @BindView(R.id.with_draw_rule_second)
    public TextView mSecondTipTv; //第二条提示

    @BindView(R.id.with_draw_num_coin_num)
    public TextView mCoinTv; //最大可提现的金币数

    @BindView(R.id.with_draw_money_edit)
    public EditText mMoneyEt; //输入的钱数

    @BindView(R.id.with_draw_full_get)
    public TextView mFullGetTv; //全部提取

    @BindView(R.id.with_draw_overflow)
    public TextView mOverFlowTv; //提示超出可提余额

    @BindView(R.id.with_draw_num_confirm)
    public TextView mConfirmTv;

    /**
     * Last visible window-frame height seen by layoutListener. A layout pass with the same height
     * returns early, so the dialog offset is recomputed only when the frame changes.
     */
    public int visibleHeight;

    /**
     * Total coin balance from the "goldNum" extra. loadData derives maxWithdrawCoins from it and
     * minWithdrawBalance, and the confirm click compares the typed amount with it.
     */
    public BigDecimal goldNum;
    public BigDecimal realMoney; //金币兑换的实际现金金额
    public BigDecimal minWithdrawBalance; //可提现的最小余额
    public BigDecimal maxWithdrawCoins; //最大可取出来的金币数
    public BigDecimal minWithdrawGold; //最小可提取的金币数
    public String moneyInput = ""; //用户输入的钱数
    /**
     * phone, areaCode and bankInfo come from the intent and can be replaced by a sticky
     * BankInfoEvent. An empty phone sends the confirm click to the bank binding screen unless
     * binding was skipped.
     */
    public String phone;
    public String areaCode;
    public String bankInfo;
    /**
     * True after a layout pass measured a positive keyboard height, so the hide branch runs once
     * per show/hide cycle.
     */
    public boolean keyboardShown;
    /**
     * Stays 0 until the runnable posted in loadData measures the laid-out root, so both the
     * keyboard height and the value passed to newInstance depend on that post having run.
     */
    public int rootHeight;  //根节点的真实高度

    //输入提现密码的弹窗
    public WithdrawPasswordConfirmDialogFragment passwordDialog;
    //密码错误的状态 默认0
    public int passwordErrorState = 0;

    //用于防止重复提交
    public boolean submitting = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_with_draw_num;
    }

    @Override
    public void initView() {
        mMoneyEt.requestFocus();
        // getStringExtra returns null for any of these extras that start did not put.
        areaCode = getIntent().getStringExtra("areaCode");
        phone = getIntent().getStringExtra("phone");
        bankInfo = getIntent().getStringExtra("bankInfo");
        AppLogger.log("绑定银行卡 areaCode:" + areaCode + ", phone:" + phone + ", bankInfo:" + bankInfo + ", 是否已经跳过：" + SharedPrefsUtil.getInstance().getSkipBankBind());
        ScreenUtil.showKeyboard(mMoneyEt);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * Sticky delivery means an event posted before this activity registered still arrives, for
     * instance one posted while the binding screen was in front. Removing it afterwards stops it
     * from reaching later subscribers. Concatenating with "" turns a null field into the text
     * "null" rather than null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateBankInfoEvent(BankInfoEvent event) {
        areaCode = event.areaCode + "";
        phone = event.phone + "";
        bankInfo = event.bankInfo + "";
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        //延迟250ms后显示软键盘
        mMoneyEt.setFocusable(true);
        mMoneyEt.setFocusableInTouchMode(true);
        mMoneyEt.requestFocus();
        // The show request runs 250 ms later on the field's queue instead of inside onResume, so
        // the focus requested just above is in place before the input method is asked to appear.
        mMoneyEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mMoneyEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mMoneyEt, 0);
            }
        }, 250);
    }

    @OnClick({R.id.with_draw_full_get,
            R.id.with_draw_num_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.with_draw_full_get:
                Analytics.logEventFull("WithdrawAllcoinCli", "", "", "");
                MobclickAgent.onEvent(mContext, "WithdrawAllcoinCli");
                // Setting the text fires onDrawMoneyEdit, which stores the value in moneyInput.
                // toBigInteger drops any fraction, so 800.7 becomes 800.
                mMoneyEt.setText(maxWithdrawCoins.toBigInteger() + "");
                break;

            case R.id.with_draw_num_confirm:
                //未绑定提现手机号且未跳过绑定时，跳转到绑定页面
                if(TextUtils.isEmpty(phone) && !SharedPrefsUtil.getInstance().getSkipBankBind()) {
                    WithDrawBindBankActivity.start(this, new Bundle());
                } else {
                    // An amount below the minimum shows a dialog, and either button resets the
                    // field to the minimum; that reset passes through onDrawMoneyEdit again.
                    if (Double.parseDouble(moneyInput) < minWithdrawGold.doubleValue()) {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.showDialog(null, getString(R.string.limit_coins, minWithdrawGold + ""), "", getResources().getString(R.string.got_it), new ConfirmDialog.OnDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                mMoneyEt.setText(minWithdrawGold + "");
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                                mMoneyEt.setText(minWithdrawGold + "");
                            }
                        });
                        return;
                    }

                    //计算所剩下的余额小于最小余额的话，弹窗
                    if (goldNum.doubleValue() - Double.parseDouble(moneyInput) < minWithdrawBalance.doubleValue()) {
                        // Example: goldNum 1000, minWithdrawBalance 200 and an input of 900 leave
                        // 100, which is below 200, so the dialog names 800 as the maximum.
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.showDialog(null, getString(R.string.withdraw_coins_more_than, maxWithdrawCoins.toBigInteger() + ""), "", getResources().getString(R.string.got_it), new ConfirmDialog.OnDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }

                    if (TextUtils.isEmpty(moneyInput)) {
                        return;
                    }

                    final BigDecimal moneyInputBig = new BigDecimal(moneyInput);
                    // Compared as BigDecimal, so an amount above the whole balance stops here with
                    // a toast.
                    if (moneyInputBig.compareTo(goldNum) > 0) {
                        ToastUtil.show(getResources().getString(R.string.more_coin));
                        return;
                    }

                    Analytics.logEventFull("WithdrawApplyCli", "", "", "");
                    MobclickAgent.onEvent(mContext, "WithdrawApplyCli");
                    DecimalFormat df = new DecimalFormat("#.##");
                    String ponderMoney = "";
                    // Withdrawing exactly the whole balance shows realMoney from the caller. Any
                    // other amount is divided by 250 to two decimals, rounding up, and "#.##"
                    // drops trailing zeros: 1000 gives 4.00, shown as "4", and 1001 gives 4.004,
                    // rounded up to 4.01.
                    if (moneyInputBig.compareTo(goldNum) == 0) {
                        ponderMoney = realMoney + "";
                    } else {
                        ponderMoney = df.format(moneyInputBig.divide(new BigDecimal(250), 2, BigDecimal.ROUND_UP));
                    }
                    //提现确认
                    withdrawDialog = new WithdrawConfirmDialog(this, moneyInput, ponderMoney, areaCode, phone, bankInfo, new WithdrawConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            withdrawDialog.dismiss();
                            showPasswordDialog();
                        }
                    });
                    // The dialog's confirm closes it and opens the password dialog; nothing is
                    // sent to the server before the password is complete.
                    withdrawDialog.show();
                }
                break;
        }
    }

    /**
     * Held in a field so the anonymous listener built alongside it can dismiss that same dialog
     * instance.
     */
    public WithdrawConfirmDialog withdrawDialog;

    @OnTextChanged(R.id.with_draw_money_edit)
    public void onDrawMoneyEdit(CharSequence text, int start, int before, int count) {

        // Reads the field itself rather than the callback's text; the callback arguments are
        // unused.
        String inputStr = mMoneyEt.getText().toString();
        if (TextUtils.isEmpty(inputStr) || TextUtils.isEmpty(inputStr)) {
            moneyInput = "";
            mConfirmTv.setEnabled(false);
            return;
        }

        // A leading zero clears the field, so "0" or "05" cannot stay. That setText fires this
        // handler again with empty text, which clears moneyInput and disables the confirm button.
        if (inputStr.startsWith("0")) {
            mMoneyEt.setText("");
            moneyInput = "";
            return;
        }

        moneyInput = inputStr;
        BigDecimal inputDecimal = new BigDecimal(moneyInput);
        if (inputDecimal.compareTo(maxWithdrawCoins) == 0) {
            // When the value equals the maximum, as after the full-amount click, the cursor moves
            // to the end of the text.
            mMoneyEt.setSelection(moneyInput.length());
        }

        // 判断是否输入的是数字
        if (isDigitsOnly(moneyInput) || maxWithdrawCoins.compareTo(inputDecimal) < 0) {
            if (maxWithdrawCoins.compareTo(inputDecimal) < 0) {
                mFullGetTv.setVisibility(View.GONE);
                mOverFlowTv.setVisibility(View.VISIBLE);
                mConfirmTv.setEnabled(false);
            } else {
                mFullGetTv.setVisibility(View.VISIBLE);
                mOverFlowTv.setVisibility(View.GONE);
                mConfirmTv.setEnabled(true);
            }
        } else {
            mFullGetTv.setVisibility(View.VISIBLE);
            mOverFlowTv.setVisibility(View.GONE);
            mConfirmTv.setEnabled(true);
        }
    }

    /**
     * 判断字符是不是数字
     */
    public final boolean isDigitsOnly(String str) {
        // The star lets an empty string match, and any run of ASCII digits matches; a dot or a
        // sign does not.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public void addLayoutListener() {
        // Registers layoutListener on the root's tree observer so the password dialog can follow
        // the keyboard; the null check covers a root that was never bound.
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void removeLayoutListener() {
        // Called from layoutListener once the keyboard has closed and the password dialog is no
        // longer showing.
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * 提现输入密码弹窗
     */
    public final void showPasswordDialog() {
        // The listener is attached before the dialog appears, so the keyboard it brings up gets
        // measured.
        addLayoutListener();
        passwordDialog = WithdrawPasswordConfirmDialogFragment.newInstance(rootHeight);
        passwordDialog.setListener(new WithdrawPasswordConfirmDialogFragment.PasswordConfirmListener() {
            @Override
            public void onForgetPasswordClick() {
                Analytics.logEventFull("WithdrawInputpassForgetpassCli", "", "", "");
                MobclickAgent.onEvent(mContext, "WithdrawInputpassForgetpassCli");
                // submitWithdraw sets passwordErrorState from the server's count of remaining
                // attempts. States 2 to 4 log an extra event here; states 0 and 1 log only the
                // general one.
                switch (passwordErrorState) {
                    case 2:
                        Analytics.logEventFull("WithdrawSecForgetpassCli", "", "", "");
                        MobclickAgent.onEvent(mContext, "WithdrawSecForgetpassCli");
                        break;
                    case 3:
                        Analytics.logEventFull("WithdrawThirdForgetpassCli", "", "", "");
                        MobclickAgent.onEvent(mContext, "WithdrawThirdForgetpassCli");
                        break;
                    case 4:
                        Analytics.logEventFull("WithdrawFourthForgetpassCli", "", "", "");
                        MobclickAgent.onEvent(mContext, "WithdrawFourthForgetpassCli");
                        break;
                }
                // Opens the reset flow, then closes the password dialog.
                WalletWithDrawBindPhoneActivity.launchForReset(WithDrawNumActivity.this);
                passwordDialog.dismiss();
            }

            @Override
            public void onPasswordComplete(String password) {
                Analytics.logEventFull("WithdrawConfirmCli", "", "", "");
                MobclickAgent.onEvent(mContext, "WithdrawConfirmCli");
                // submitting is true from the start of submitWithdraw until its response or error
                // arrives, so a second completed entry in that window sends nothing.
                if (submitting) {
                    return;
                }
                submitWithdraw(password);
            }
        });
        // The show is skipped when the activity is finishing or the fragment is already added, so
        // the same fragment is not attached twice.
        if (!isFinishing() && !passwordDialog.isAdded()) {
            passwordDialog.show(getSupportFragmentManager(), passwordDialog.getClass().getName());
        }
    }

    /**
     * Keeps the password dialog above the keyboard by comparing the window's visible frame with
     * rootHeight on each layout pass.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Reused for every measurement, so no Rect is allocated per layout pass.
        private final Rect visibleFrame = new Rect();

        @Override
        public void onGlobalLayout() {
            // 整个app视图
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // app对用户可见的视图
            final int h = visibleFrame.height();
            if (visibleHeight == h) {
                return;
            }

            visibleHeight = h;
            // 根布局高度与可见高度之差即为键盘高度
            final int keyboardHeight = rootHeight - visibleHeight;
            if (keyboardHeight > 0) {
                // keyboard shown.
                keyboardShown = true;
                if (keyboardHeight > 0 && passwordDialog != null) {
                    passwordDialog.setWindowOffset(-keyboardHeight);
                }
            } else {
                // Runs only on the first pass after the keyboard closes. A dialog that is still
                // open is reset to offset 0; otherwise the listener unregisters itself.
                if (keyboardShown) {
                    keyboardShown = false;
                    if (passwordDialog != null && !passwordDialog.isDismissed()) {
                        passwordDialog.setWindowOffset(0);
                    } else {
                        removeLayoutListener();
                    }
                }
            }
        }
    };

    @Override
    public void loadData() {
        // Each extra must hold a numeric string, because BigDecimal rejects null or non-numeric
        // text; start must supply all four.
        goldNum = new BigDecimal(getIntent().getStringExtra("goldNum"));
        realMoney = new BigDecimal(getIntent().getStringExtra("realMoney"));
        minWithdrawBalance = new BigDecimal(getIntent().getStringExtra("minWithdrawBalance"));
        minWithdrawGold = new BigDecimal(getIntent().getStringExtra("minWithdrawGoldAmount"));
        // Keeps minWithdrawBalance in the account. goldNum 1000 with a minimum of 200 gives 800,
        // while a balance of 150 or 200 gives 0, and then any positive input counts as overflow.
        if (goldNum.compareTo(minWithdrawBalance) > 0) {
            maxWithdrawCoins = goldNum.subtract(minWithdrawBalance);
        } else {
            maxWithdrawCoins = BigDecimal.ZERO;
        }
        mFirstTipTv.setText(getResources().getString(R.string.withdraw_first_tips));
        // intValue drops fractions, so the tip shows whole numbers.
        mSecondTipTv.setText(getResources().getString(R.string.withdraw_second_tips, minWithdrawGold.intValue() + "", minWithdrawBalance.intValue() + ""));
        mCoinTv.setText(maxWithdrawCoins.toBigInteger() + "");


        // Posting defers the read until after the first layout, when getHeight returns the real
        // size.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (root != null) {
                    rootHeight = root.getHeight();
                }
            }
        });
    }

    /**
     * 提交提现
     */
    public final void submitWithdraw(final String password) {
        // Set before the request so onPasswordComplete ignores further entries; it is cleared at
        // the end of onSuccess and in onError.
        submitting = true;
        // Sends the current moneyInput together with the password the user just completed.
        ApiManager.getInstance().getApiService().goldWithdraw(ApiParams.getInstance().requestGoldExchange(moneyInput, password))
                .compose(RxTransformers.applySchedulers(this))
                .subscribe(new ApiObserver<ApiResult<WithDrawChargeGoldBean>>(this) {
                    @Override
                    public void onSuccess(ApiResult<WithDrawChargeGoldBean> webBaseApiData) {
                        // An errcode of 0 closes the dialog, opens the success screen with the
                        // order number, amount and id from data, and finishes this screen.
                        if (webBaseApiData != null && webBaseApiData.errcode == 0) {
                            Analytics.logEventFull("WithdrawSuccessSendCount", "", "", "");
                            MobclickAgent.onEvent(mContext, "WithdrawSuccessSendCount");
                            passwordDialog.dismiss();
                            WithDrawStatuActivity.startSucc(WithDrawNumActivity.this, webBaseApiData.data.getOrderNo(), webBaseApiData.data.getWithdrawUsd() +
                                    "", webBaseApiData.data.getWithdrawId());
                            WithDrawNumActivity.this.finish();
                        } else if (webBaseApiData != null) {
                            switch (webBaseApiData.errcode) {
                                // On 5001 the password dialog closes, the frozen screen opens with
                                // the lock hours and minutes from data, and this screen finishes.
                                case 5001:
                                    passwordDialog.dismiss();
                                    Analytics.logEventFull("WithdraPasswrongFifth", "", "", "");
                                    MobclickAgent.onEvent(mContext, "WithdraPasswrongFifth");
                                    WithDrawStatuActivity.startFrozen(WithDrawNumActivity.this, webBaseApiData.data.getLockLeftHour(), webBaseApiData.data.getLockLeftMinute());
                                    WithDrawNumActivity.this.finish();
                                    break;
                                case 5002:
                                    //密码错误
                                    String word = "";
                                    // Maps the remaining attempts to a message and a state. 4
                                    // gives state 1 and 3 gives state 2, both with the generic
                                    // text; 2 gives state 3 with the two-times text, and 1 gives
                                    // state 4 with the one-time text. Any other count keeps the
                                    // generic error and leaves the state unchanged.
                                    if (webBaseApiData.data.getLeftTimes() > 2) {
                                        switch (webBaseApiData.data.getLeftTimes()) {
                                            case 4:
                                                word = getResources().getString(R.string.pay_pass_word_error);
                                                passwordErrorState = 1;
                                                Analytics.logEventFull("WithdraPasswrongFirst", "", "", "");
                                                MobclickAgent.onEvent(mContext, "WithdraPasswrongFirst");
                                                break;
                                            case 3:
                                                word = getResources().getString(R.string.pay_pass_word_error);
                                                passwordErrorState = 2;
                                                Analytics.logEventFull("WithdraPasswrongSecond", "", "", "");
                                                MobclickAgent.onEvent(mContext, "WithdraPasswrongSecond");
                                                break;
                                            default:
                                                word = getResources().getString(R.string.pay_pass_word_error);
                                                break;
                                        }
                                    } else {
                                        switch (webBaseApiData.data.getLeftTimes()) {
                                            case 2:
                                                word = getResources().getString(R.string.pay_pwd_two_times);
                                                passwordErrorState = 3;
                                                Analytics.logEventFull("WithdraPasswrongThird", "", "", "");
                                                MobclickAgent.onEvent(mContext, "WithdraPasswrongThird");
                                                break;
                                            case 1:
                                                word = getResources().getString(R.string.pay_pwd_one_times);
                                                passwordErrorState = 4;
                                                Analytics.logEventFull("WithdraPasswrongFourth", "", "", "");
                                                MobclickAgent.onEvent(mContext, "WithdraPasswrongFourth");
                                                break;
                                            default:
                                                word = getResources().getString(R.string.pay_pass_word_error);
                                                break;
                                        }
                                    }
                                    // The password dialog stays open behind this prompt: retry
                                    // clears its digits, and quit closes it.
                                    final ConfirmDialog dialog = new ConfirmDialog(WithDrawNumActivity.this);
                                    dialog.showDialog(getResources().getString(R.string.tip), word, getResources().getString(R.string.quit),
                                            getResources().getString(R.string.enter_again),
                                            new ConfirmDialog.OnDialogClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    dialog.dismiss();
                                                    //继续输密码
                                                    if (passwordDialog != null) {
                                                        passwordDialog.clearPassword();
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    //退出
                                                    dialog.dismiss();
                                                    if (passwordDialog != null) {
                                                        passwordDialog.dismiss();
                                                    }
                                                }
                                            });
                                    break;
                                // On 5004 a WithdrawTipDialog of type 1 is shown and the password
                                // dialog closes, leaving this screen open.
                                case 5004:
                                    Analytics.logEventFull("WithdrawLess6700Count", "", "", "");
                                    new WithdrawTipDialog().showDialog(WithDrawNumActivity.this.getSupportFragmentManager(), 1);
                                    passwordDialog.dismiss();
                                    break;
                                // Any other code shows the server message, opens the failure
                                // screen and closes the dialog; this screen stays.
                                default:
                                    passwordDialog.dismiss();
                                    ToastUtil.show(webBaseApiData.msg);
                                    WithDrawStatuActivity.startFail(WithDrawNumActivity.this);
                                    break;
                            }
                        }

                        // Reached for every response, including a null result, so another password
                        // can be submitted afterwards.
                        submitting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base observer handles the error, the flag is cleared so the
                        // user can retry.
                        super.onError(e);
                        submitting = false;
                    }
                });
    }

    /**
     * The four amount strings are always put and must parse as decimals in loadData. The binding
     * fields are put only when non-null, and an absent phone leads the confirm click to the
     * binding screen.
     */
    public static void start(Context context, String goldNum, String realMoney, String minWithdrawBalance, String minWithdrawGoldAmount,
                             String areaCode, String phone, String bankInfo) {
        Intent starter = new Intent(context, WithDrawNumActivity.class);
        starter.putExtra("goldNum", goldNum); //金币数量
        starter.putExtra("realMoney", realMoney); //能兑换的实际钱数
        starter.putExtra("minWithdrawBalance", minWithdrawBalance); //可提现的最小余额
        starter.putExtra("minWithdrawGoldAmount", minWithdrawGoldAmount); //可提现的最小 金币数
        if (areaCode != null) {
            starter.putExtra("areaCode", areaCode); //绑定的区域码
        }
        if (phone != null) {
            starter.putExtra("phone", phone); //绑定的电话
        }
        if (bankInfo != null) {
            starter.putExtra("bankInfo", bankInfo); //绑定的银行卡信息
        }
        context.startActivity(starter);
    }
}
