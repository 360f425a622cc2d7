/*
 * Lets a user bind a phone number with an SMS code before a withdrawal, or, in reset mode,
 * re-check the bound number before resetting the withdrawal password. initView reads the launch
 * extras, and onResume fills the country labels and phone field, then calls fetchCountryCodes,
 * which may replace selectedCountry. The two text-change handlers keep phoneNumber and verifyCode
 * in step with the fields and switch the next button on or off. onClick either requests a code,
 * which starts a 60-second countdown on the send button, or submits the phone and code, and on
 * success opens UnicoWithDrawPassWordActiv and finishes. codeRequesting is shared by the countdown
 * and onPhoneChange so the send button stays locked while the countdown runs.
 */
package com.velmenia.live.business.wallet.coins.withdraw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.CountryCode;
import com.velmenia.live.ui.activity.ChooseCountryActivity;
import com.velmenia.live.ui.activity.UnicoWithDrawPassWordActiv;

import dotc.common.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.live.AppConfig;
import app.live.AccountMapper;
import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.Analytics;
import app.live.ButtonTouchListener;
import app.live.CodeValidator;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import app.live.ListUtils;
import io.reactivex.Flowable;
import app.live.PhoneValidator;
import io.reactivex.functions.Action;
import app.live.RxTransformers;
import app.live.StringUtils;
import app.live.ToastUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.live.SharedPrefsUtil;
import org.reactivestreams.Subscription;

/**
 * 提现绑定手机
 *
 */

public class WalletWithDrawBindPhoneActivity extends BaseActivity {

    /**
     * goldNum and realMoney arrive as launch extras and are passed on after a bind. phoneNumber
     * mirrors et_phone and is written by onPhoneChange and onResume.
     */
    public String goldNum, realMoney, phoneNumber; //金币总数 实际提现，用户手机号

    /**
     * Read from AppConfig in onResume and replaced when fetchCountryCodes finds a country with a
     * language; the next-button checks read it.
     */
    public CountryCode selectedCountry;

    /**
     * isReset comes from the "isRest" extra and chooses both the code request and the submit call.
     * codeSent starts true and is set true again by showCountdownState; it is part of the
     * next-button test after a send.
     */
    public boolean isReset = false,
            codeRequesting = false,     //未获取验证码前Button不能连续点击，等完成
            codeSent = true;

    /**
     * All six view fields are assigned by the binding class and set back to null by its unbind.
     */
    @BindView(R.id.tv_country) public TextView tv_country;
    @BindView(R.id.tv_country_code) public TextView tv_country_code;
    @BindView(R.id.et_phone) public EditText et_phone;
    @BindView(R.id.tv_get_code) public TextView tv_get_code;

    @BindView(R.id.tv_next) public TextView tv_next;
    @BindView(R.id.et_code) public EditText et_code;

    /**
     * Both minimum values are not used here; they are forwarded unchanged to
     * UnicoWithDrawPassWordActiv.launch.
     */
    public String minWithdrawBalance; //提现最小值
    public String minWithdrawGoldAmount; //体现最小金币
    public String verifyCode;
    /**
     * Handle of the running 60-second countdown; cancelCountdown disposes it and sets it back to
     * null.
     */
    public Disposable countdownDisposable;

    /**
     * Counts empty country-list replies so the fallback request with "US" is made at most once per
     * activity instance.
     */
    public int countryLoadAttempts = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_with_draw_bind_phone;
    }

    @Override
    public void initView() {
        // Page-view event, sent to both analytics services.
        Analytics.logEventFull("WithdrawSetpassMobilebindPage", "", "", "");
        MobclickAgent.onEvent(activity, "WithdrawSetpassMobilebindPage");
        tv_next.setOnTouchListener(new ButtonTouchListener());
        tv_get_code.setOnTouchListener(new ButtonTouchListener());
        // Next starts disabled until the text handlers see a phone and a 4-character code.
        tv_next.setEnabled(false);
        tv_next.setSelected(false);

        // Reset mode is off unless launchForReset set the flag; launched that way, the four amount
        // extras are null.
        isReset = getIntent().getBooleanExtra("isRest", false);
        goldNum = getIntent().getStringExtra("goldNum");
        realMoney = getIntent().getStringExtra("realMoney");
        minWithdrawBalance = getIntent().getStringExtra("minWithdrawBalance");
        minWithdrawGoldAmount = getIntent().getStringExtra("minWithdrawGoldAmount");
    }

    /**
     * Intentionally empty; the loading happens in onResume, so it runs again each time the screen
     * comes back, for example from the country picker.
     */
    @Override
    public void loadData() {

    }

    @OnClick({R.id.tv_get_code, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_get_code:
                Analytics.logEventFull("Signup_1Page", "VerificationSend", "", "");
                MobclickAgent.onEvent(activity, "Signup_1Page", "VerificationSend");
                // Nothing is sent without a phone; onResume can fill phoneNumber from the user
                // profile even if the field was never edited.
                if (TextUtils.isEmpty(phoneNumber)) return;
                // Reset mode requests the code through sendLoginCode with parameters built by
                // ApiParams and type 3. Bind mode uses sendRegisterCode with the current country's
                // area code and type 4.
                if (isReset) {
                    ApiManager.getInstance().getApiService().sendLoginCode(
                            ApiParams.getInstance().requestAreaCode(AccountMapper.formatPhone(phoneNumber), 3))
                            .compose(RxTransformers.bindToLifecycle(this))
                            .subscribe(new ApiObserver<ApiResult>(this) {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onSuccess(ApiResult result) {
                                    // errcode 0 means the code was sent: next is re-evaluated
                                    // (enabled only if both phone and code pass their validators)
                                    // and the countdown locks the send button.
                                    if (result.errcode == 0) {
                                        ToastUtil.show(R.string.verfication_code_success);
                                        tv_next.setEnabled(PhoneValidator.isValidPhone(phoneNumber) && CodeValidator.isValidCode(verifyCode) && codeSent);
                                        // Same condition as the line above, written as a negated
                                        // ternary for the selected state.
                                        tv_next.setSelected(!PhoneValidator.isValidPhone(phoneNumber) || !CodeValidator.isValidCode(verifyCode) || !codeSent ? false : true);
                                        startCountdown();
                                    } else {

                                        // A nonzero errcode shows a generic error and logs a
                                        // failure event; no countdown starts, so the send button
                                        // stays usable.
                                        Toast.makeText(WalletWithDrawBindPhoneActivity.this, R.string.system_error, Toast.LENGTH_LONG).show();
                                        Analytics.logEventFull("Signup_1VerificationFail", "", "", "");
                                        MobclickAgent.onEvent(activity, "Signup_1VerificationFail");

                                    }
                                }
                            });
                }else {
                    ApiManager.getInstance().getApiService().sendRegisterCode(
                            AccountMapper.formatPhone(phoneNumber),
                            AppConfig.getInstance().getCurrentCountry().getAreaCode(), 4)
                            .compose(RxTransformers.bindToLifecycle(this))
                            .subscribe(new ApiObserver<ApiResult>(this) {
                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onSuccess(ApiResult result) {
                                    if (result.errcode == 0) {
                                        ToastUtil.show(R.string.verfication_code_success);
                                        tv_next.setEnabled(PhoneValidator.isValidPhone(phoneNumber) && CodeValidator.isValidCode(verifyCode) && codeSent);
                                        tv_next.setSelected(!PhoneValidator.isValidPhone(phoneNumber) || !CodeValidator.isValidCode(verifyCode) || !codeSent ? false : true);
                                        startCountdown();
                                    } else {
                                        Toast.makeText(WalletWithDrawBindPhoneActivity.this, R.string.system_error, Toast.LENGTH_LONG).show();
                                        Analytics.logEventFull("Signup_1VerificationFail", "", "", "");
                                        MobclickAgent.onEvent(activity, "Signup_1VerificationFail");
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_next:
                // The checks run in order: a country with a language, a phone valid for that
                // country's area code, then a non-empty code. The first one that fails shows a
                // toast and stops.
                if (selectedCountry.getLanguage() == null) {

                    ToastUtil.show(R.string.please_choose_country);
                    return;
                }

                if (!PhoneValidator.isValidPhone(selectedCountry.getAreaCode(), phoneNumber)) {

                    ToastUtil.show(R.string.invalid_phone_number);
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)) {

                    ToastUtil.show(R.string.vertify_code_error_infor);
                    return;
                }

                // Blocks double submits while the request runs; doFinally makes the button
                // clickable again whether the stream succeeds or fails.
                view.setClickable(false);

                if (isReset){
                    // Reset mode only checks the code against the phone and the current area code,
                    // then opens the password screen in reset mode.
                    ApiManager.getInstance().getApiService().checkCode(phoneNumber, verifyCode,
                            AppConfig.getInstance().getCurrentCountry().getAreaCode())
                            .compose(RxTransformers.bindToLifecycle(this)).doFinally(() -> view.setClickable(true))
                            .subscribe(new ApiObserver<ApiResult>(this) {
                                @Override
                                public void onSuccess(ApiResult result) {
                                    if (result.errcode == 0){
                                        UnicoWithDrawPassWordActiv.launchResetPassword(WalletWithDrawBindPhoneActivity.this, true);
                                        finish();
                                    }else {
                                        Toast.makeText(WalletWithDrawBindPhoneActivity.this, R.string.system_error, Toast.LENGTH_LONG).show();
                                        view.setClickable(true);
                                    }
                                }
                            });
                }else {
                    // Bind mode sends the phone and code. On success the phone is stored on the
                    // user bean and the returned data is saved to shared preferences before moving
                    // on.
                    ApiManager.getInstance().getApiService().bindPhoneNumber(ApiParams.getInstance().requestPhoneCode(phoneNumber, verifyCode))
                            .doFinally(() -> view.setClickable(true))
                            .compose(RxTransformers.bindToLifecycle(this))
                            .subscribe(new ApiObserver<ApiResult<String>>(this) {
                                @Override
                                public void onSuccess(ApiResult<String> result) {

                                    if (result.errcode == 0) {
                                        Analytics.logEventFull("WithdrawSetpassMobilebindSucUV", "", AppConfig.getInstance().getUserBean().getId() + "", "");
                                        Map map = new HashMap<>();
                                        map.put("WithdrawSetpassMobilebindSucUV", AppConfig.getInstance().getUserBean().getId() + "");
                                        MobclickAgent.onEvent(activity, "WithdrawSetpassMobilebindSucUV", map);

                                        AppConfig.getInstance().getUserBean().setPhone(phoneNumber);
                                        SharedPrefsUtil.getInstance().saveBindPhoneData(result.data);
                                        // When neither amount is present, the password screen
                                        // opens without extras; otherwise all four withdrawal
                                        // values are forwarded.
                                        if (TextUtils.isEmpty(goldNum) && TextUtils.isEmpty(realMoney)) {
                                            startActivity(new Intent(WalletWithDrawBindPhoneActivity.this, UnicoWithDrawPassWordActiv.class));
                                        } else {
                                            UnicoWithDrawPassWordActiv.launch(WalletWithDrawBindPhoneActivity.this,
                                                    goldNum, realMoney, minWithdrawBalance, minWithdrawGoldAmount);
                                        }
                                        finish();

                                    } else if (result.errcode == 4003) {
                                        Toast.makeText(WalletWithDrawBindPhoneActivity.this, result.msg
                                                , Toast.LENGTH_LONG).show();
                                    } else {

                                        Analytics.logEventFull("WithdrawSetpassMobilebindFailUV", "", AppConfig.getInstance().getUserBean().getId() + "", "");
                                        Map map = new HashMap<>();
                                        map.put("WithdrawSetpassMobilebindFailUV", AppConfig.getInstance().getUserBean().getId() + "");
                                        MobclickAgent.onEvent(activity, "WithdrawSetpassMobilebindFailUV", map);
                                        Toast.makeText(WalletWithDrawBindPhoneActivity.this, R.string.system_error, Toast.LENGTH_LONG).show();
                                        view.setClickable(true);
                                    }
                                }
                            });
                }
                break;
        }
    }

    @OnClick({R.id.tv_country, R.id.layout_country, R.id.iv_country_right})
    public void onCountryClick(View v) {
        // The country cannot be changed in reset mode, where the phone field is also locked.
        if (isReset) return;

        String name = tv_country.getText().toString();//当前国家的名称
        ChooseCountryActivity.launch(this, name);
    }

    @OnTextChanged(R.id.et_phone)
    public void onPhoneChange(CharSequence s, int start, int before, int count) {
        // Next is enabled only when the phone is non-empty and the stored code has exactly 4
        // characters; for example, a stored "12" keeps it disabled.
        if (TextUtils.isEmpty(s)) {
            tv_next.setEnabled(false);
            tv_next.setSelected(false);
        } else if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == 4){
            tv_next.setEnabled(true);
            tv_next.setSelected(true);
        } else {
            tv_next.setEnabled(false);
            tv_next.setSelected(false);
        }

        // Read from the field, not from s, and the cursor is moved to the end, which puts it after
        // a number that onResume set programmatically.
        phoneNumber = et_phone.getText().toString();
        if (StringUtils.isNotEmpty(phoneNumber)) {
            et_phone.setSelection(phoneNumber.length());
        }
        // The send button takes taps only for a number PhoneValidator accepts, and only while no
        // countdown runs.
        tv_get_code.setClickable(PhoneValidator.isValidPhone(phoneNumber) && !codeRequesting);
        // Same condition as the clickable state, written for the selected state.
        tv_get_code.setSelected(!PhoneValidator.isValidPhone(phoneNumber) || codeRequesting ? false : true);
    }

    @OnTextChanged(R.id.et_code)
    public void onPasswordChange(CharSequence s, int start, int before, int count) {
        // Mirrors onPhoneChange: a code of exactly 4 characters plus a non-empty phone enables
        // next. verifyCode is updated only after this check.
        if(!TextUtils.isEmpty(s) && s.toString().length() == 4 && !TextUtils.isEmpty(phoneNumber)){
            tv_next.setEnabled(true);
            tv_next.setSelected(true);
        } else {
            tv_next.setEnabled(false);
            tv_next.setSelected(false);
        }
        verifyCode = et_code.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a country stored in AppConfig, for example by the picker, is
        // shown on return.
        selectedCountry = AppConfig.getInstance().getCurrentCountry();
        tv_country.setText(selectedCountry.getCountryName());
        tv_country_code.setText(selectedCountry.getAreaCodeWithAdd());

        // A phone already on the user profile fills the field, which triggers onPhoneChange;
        // otherwise the typed text is kept.
        phoneNumber = AppConfig.getInstance().getUserBean().getPhone();
        if (StringUtils.isNotEmpty(phoneNumber)) {
            et_phone.setText(phoneNumber);
        } else {
            phoneNumber = et_phone.getText().toString();
        }
        // Passing null makes fetchCountryCodes fall back to the device locale's country.
        fetchCountryCodes(null);

        if (isReset){
            // In reset mode the number taken from the profile cannot be edited.
            et_phone.setEnabled(false);
        }

    }

    /**
     * Requests the country list for a country code, defaulting to the device locale's country. If
     * the reply has errcode 0 but an empty list, the request is retried once with "US": the first
     * empty reply raises countryLoadAttempts to 1 and retries, and a second empty reply raises it
     * to 2 and falls through. The list goes to AppConfig.selectCountryCode, and the labels refresh
     * only when AppConfig then holds a country with a non-empty language. A nonzero errcode
     * changes nothing.
     */
    public final void fetchCountryCodes(String countryCode) {

        if (StringUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        String finalCountryCode = countryCode;
        ApiManager.getInstance().getApiService().getCountryCodeList(finalCountryCode)
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ApiResult<List<CountryCode>>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(ApiResult<List<CountryCode>> result) {

                        if (result.errcode == 0) {
                            if (ListUtils.isNullOrEmpty(result.data)) {
                                countryLoadAttempts++;
                                if (countryLoadAttempts <= 1) {
                                    fetchCountryCodes("US");
                                    return;
                                }
                            }
                            AppConfig.getInstance().selectCountryCode(result.data);
                            if (AppConfig.getInstance().getCurrentCountry() == null ||
                                    StringUtils.isEmpty(AppConfig.getInstance().getCurrentCountry().getLanguage())) {
                                // 1. data is null or 2. can't find countrys accord to countrycode
                                // 3. data is null even when countrycode is "US"
                            } else {
                                selectedCountry = AppConfig.getInstance().getCurrentCountry();
                                tv_country.setText(selectedCountry.getCountryName());
                                tv_country_code.setText(selectedCountry.getAreaCodeWithAdd());
                            }
                        }
                    }
                });
    }

    /**
     * Locks the send button and shows the start value before the first tick arrives.
     */
    public void showCountdownState(){
        codeSent = true;
        tv_get_code.setText("60s");
        tv_get_code.setSelected(false);
        tv_get_code.setClickable(false);
    }

    /**
     * Emits 1 through 60, one per second with no initial delay, and shows 60 minus each value, so
     * the label reads 59s down to 0s; on completion the button is reset. Any earlier countdown is
     * disposed first so only one updates the label. codeRequesting is set at subscribe time, which
     * keeps onPhoneChange from unlocking the button mid-count.
     */
    public final void startCountdown() {

        showCountdownState();
        cancelCountdown();
        countdownDisposable = Flowable.intervalRange(1L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        codeRequesting = true;
                    }
                }).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        tv_get_code.setText(String.valueOf(60 - aLong) + "s");
                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() {

                        resetCodeButton();
                    }
                })
                .subscribe();
    }

    /**
     * Does nothing when no countdown is active; otherwise disposes it and drops the handle.
     */
    public final void cancelCountdown() {

        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * Stops the countdown, restores the send label, selection and clickability, and clears
     * codeRequesting. The null check skips the view updates once the views have been cleared.
     */
    public void resetCodeButton() {

        cancelCountdown();
        if (tv_get_code != null) {
            tv_get_code.setText(getResources().getText(R.string.send));
            tv_get_code.setSelected(true);
            tv_get_code.setClickable(true);
            codeRequesting = false;
        }
    }

    @Override
    public void onDestroy() {

        // Stops the countdown before teardown so no further ticks update the label.
        resetCodeButton();
        super.onDestroy();
    }

    /**
     * Entry point for reset mode: only the flag is set, so no amount extras reach the next screen.
     */
    public static void launchForReset(Context context) {
        Intent intent = new Intent(context, WalletWithDrawBindPhoneActivity.class);
        intent.putExtra("isRest", true);
        context.startActivity(intent);
    }

    /**
     * Entry point for binding, carrying the four withdrawal values that are forwarded unchanged
     * after a successful bind.
     */
    public static void launch(Context context, String goldNum, String realMoney,
                              String minWithdrawBalance, String minWithdrawGoldAmount) {
        Intent intent = new Intent(context, WalletWithDrawBindPhoneActivity.class);
        intent.putExtra("goldNum", goldNum);
        intent.putExtra("realMoney", realMoney);
        intent.putExtra("minWithdrawBalance", minWithdrawBalance);
        intent.putExtra("minWithdrawGoldAmount", minWithdrawGoldAmount);
        context.startActivity(intent);
    }


}
