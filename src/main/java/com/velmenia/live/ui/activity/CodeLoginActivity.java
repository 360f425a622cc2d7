/*
 * Phone-number login by one-time code: the user types a phone number, requests a code, enters it
 * and submits both to log in. Text-change callbacks keep phoneNumber and code in step with the two
 * inputs and recompute which buttons are usable; login needs a valid phone, a four-character code
 * and codeSent. A successful send request starts a 60-second countdown that blocks resending. A
 * successful login saves the session, posts a LOGIN_SUCCESS event and opens IndexActivity in a
 * cleared task. Each user action and outcome is logged through both Analytics and MobclickAgent.
 */
package com.velmenia.live.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.home.IndexActivity;
import com.velmenia.live.business.register.RegisterActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LoginBean;

import dotc.common.BaseActivity;

import java.util.concurrent.TimeUnit;

import app.live.AccountMapper;
import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.Analytics;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import app.live.RefreshEvent;
import io.reactivex.Flowable;
import app.live.PhoneValidator;
import io.reactivex.functions.Action;
import app.live.RxSchedulers;
import app.live.RxTransformers;
import app.live.SessionManager;
import app.live.StringUtils;
import app.live.ButtonTouchListener;
import app.live.ToastUtil;
import app.live.SharedPrefsUtil;
import app.live.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

public class CodeLoginActivity extends BaseActivity {

    @BindView(R.id.tv_country) public TextView tv_country;
    @BindView(R.id.tv_country_code) public TextView tv_country_code;
    @BindView(R.id.tv_next) public TextView tv_next;
    @BindView(R.id.tv_get_code) public TextView tv_get_code;
    @BindView(R.id.tv_sign_up) public TextView tv_sign_up;
    @BindView(R.id.et_phone) public EditText et_phone;
    @BindView(R.id.et_code) public EditText et_code;
    @BindView(R.id.mLoadingView) public ConstraintLayout mLoadingView;
    @BindView(R.id.mCheckIv) public ImageView mCheckIv;

    /**
     * Mirrors the phone input text and is read by every request; onPhoneChange sets it, and so
     * does a sticky set_phone event.
     */
    public String phoneNumber;
    /**
     * Starts as an empty string rather than null, so code.length() can be read before the code
     * input has changed.
     */
    public String code = "";
    public AnimationDrawable checkAnimation;

    /**
     * Kept so cancelCountdown can stop a running countdown before a new one starts or when the
     * screen is destroyed.
     */
    public Disposable countdownDisposable;
    /**
     * True while the countdown runs; onPhoneChange reads it so editing the phone number cannot
     * make the send button usable mid-countdown.
     */
    public boolean countingDown = false;
    /**
     * Set by the first successful send and never cleared here, so login stays disabled until a
     * code has been requested at least once.
     */
    public boolean codeSent = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_login;
    }

    @Override
    public void initView() {
        // phoneNumber may already hold a value, for example from a sticky set_phone event, and is
        // copied into the input.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            et_phone.setText(phoneNumber);
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens CheckPhoneActivity and finishes this screen instead of returning to
        // whatever was below it.
        startActivity(new Intent(this, CheckPhoneActivity.class));
        finish();
    }

    @Override
    public void loadData() {

    }

    @OnClick({R.id.tv_next, R.id.tv_get_code, R.id.tv_sign_up})
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.tv_get_code: {
                Analytics.logEventFull("VerificationPage", "VerificationBtn", "", "");
                MobclickAgent.onEvent(activity, "VerificationPage", "VerificationBtn");
                // The phone number goes through AccountMapper.formatPhone before the request;
                // applySchedulers and bindToLifecycle are composed in before subscribing.
                ApiManager.getInstance().getApiService()
                        .sendLoginCode(ApiParams.getInstance()
                                .requestAreaCode(AccountMapper.formatPhone(phoneNumber), 2))
                        .compose(RxTransformers.applySchedulers())
                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver<ApiResult>(this) {
                    @Override
                    public void onError(Throwable e) {
                        Analytics.logEventFull("VerificationSendFail", "VerificationBtn", "", "");
                        MobclickAgent.onEvent(CodeLoginActivity.this.activity, "VerificationSendFail", "VerificationBtn");
                        // The failure is logged first, then super.onError keeps the base
                        // observer's own error handling.
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(ApiResult result) {
                        // errcode 0 is the only success. Any other value shows the server message
                        // and counts as a send failure, and no countdown starts.
                        if (result.errcode == 0) {
                            ToastUtil.show(getString(R.string.verfication_code_success));
                            // startCountdown sets codeSent, so the check on the next line can pass
                            // right away if four characters were already typed into the code
                            // input.
                            startCountdown();
                            tv_next.setEnabled(PhoneValidator.isValidPhone(phoneNumber)&&code.length() == 4&&codeSent);
                        } else {
                            ToastUtil.show(result.msg);
                            Analytics.logEventFull("VerificationSendFail", "VerificationBtn", "", "");
                            MobclickAgent.onEvent(CodeLoginActivity.this.activity, "VerificationSendFail", "VerificationBtn");

                        }
                    }
                });
                break;
            }
            case R.id.tv_next: {
                // Only the phone is checked again here; the code length and codeSent are enforced
                // by the button's enabled state.
                if (!PhoneValidator.isValidPhone(phoneNumber)) {
                    ToastUtil.show(R.string.invalid_phone_number);
                    return;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                // The drawable of mCheckIv must be an AnimationDrawable or this cast throws. The
                // same instance is stopped in both callbacks below.
                checkAnimation = (AnimationDrawable) mCheckIv.getDrawable();
                checkAnimation.start();
                Analytics.logEventFull("VerificationPage", "LoginBtn", "", "");
                MobclickAgent.onEvent(activity, "VerificationPage", "LoginBtn");
                ApiManager.getInstance().getApiService().login(
                        ApiParams.getInstance().requestCodeLogin(phoneNumber, code))
                        .compose(RxTransformers.applySchedulers())
                        .compose(RxTransformers.bindToLifecycle(this))
                        .subscribe(new ApiObserver<ApiResult<LoginBean>>() {
                    @Override
                    public void onSuccess(ApiResult<LoginBean> result) {
                        // The loading overlay is hidden before errcode is checked, so success and
                        // server-side failure both clear it.
                        checkAnimation.stop();
                        mLoadingView.setVisibility(View.GONE);
                        if (result.errcode == 0) {
                            Analytics.logEventFull("VerificationLoginSuc", "VerificationBtn", "", "");
                            MobclickAgent.onEvent(CodeLoginActivity.this.activity, "VerificationLoginSuc", "VerificationBtn");
                            // The current time is stored under bindTips before the session is
                            // saved.
                            SharedPrefsUtil.getInstance().putLong("bindTips",System.currentTimeMillis());
                            SessionManager.saveLogin(result.data);
                            final Intent intent = new Intent(CodeLoginActivity.this, IndexActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity already in the task,
                            // so back from the home screen does not return to login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            RefreshEvent message = new RefreshEvent();
                            message.type = "LOGIN_SUCCESS";
                            // The event is posted before the new activity starts, so current
                            // subscribers learn of the login first.
                            EventBus.getDefault().post(message);
                            startActivityAndMaybeFinish(intent, true);
                        } else {
                            ToastUtil.show(result.msg);
                            Analytics.logEventFull("VerificationLoginFail", "VerificationBtn", "", "");
                            MobclickAgent.onEvent(CodeLoginActivity.this.activity, "VerificationLoginFail", "VerificationBtn");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        checkAnimation.stop();
                        mLoadingView.setVisibility(View.GONE);
                        super.onError(e);
                        Analytics.logEventFull("VerificationLoginFail", "VerificationBtn", "", "");
                        MobclickAgent.onEvent(CodeLoginActivity.this.activity, "VerificationLoginFail", "VerificationBtn");
                    }
                });
                break;
            }
            case R.id.tv_sign_up: {
                Analytics.logEventFull("VerificationPage", "SignupBtn", "", "");
                MobclickAgent.onEvent(activity, "VerificationPage", "SignupBtn");
                // Registration starts with whatever phone number is currently typed.
                RegisterActivity.Companion.start(this,phoneNumber);
                break;
            }
        }
    }

    @OnTextChanged(value = R.id.et_phone , callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPhoneChange(CharSequence sequence , int start , int state2 , int state3) {
        // The callback arguments are ignored; the whole current text is read again instead.
        phoneNumber = et_phone.getText().toString();
        int curPosition = et_phone.getSelectionStart();
        // When the cursor sits at either end it is moved to the end, so text placed with the
        // cursor at 0 leaves it after the last digit. A cursor in the middle is left alone so
        // edits there are not disturbed.
        if (StringUtils.isNotEmpty(phoneNumber)
                && (curPosition==phoneNumber.length() || curPosition==0)) {
            et_phone.setSelection(phoneNumber.length());
        }
        // Example: a valid number, code "1234" and codeSent true enable login; if any one of the
        // three fails, it stays disabled.
        tv_next.setEnabled(PhoneValidator.isValidPhone(phoneNumber) && code.length() == 4
                && codeSent);
        // Send is usable only for a valid number with no countdown running; the selected state
        // follows the same rule, so the button looks active exactly when it responds.
        tv_get_code.setClickable(PhoneValidator.isValidPhone(phoneNumber) && !countingDown);
        tv_get_code.setSelected(PhoneValidator.isValidPhone(phoneNumber) && !countingDown);
    }

    @OnTextChanged(value = R.id.et_code , callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPasswordChange(CharSequence sequence , int start , int state2 , int state3) {
        code = et_code.getText().toString();
        // The length comes from the callback's sequence, which holds the same text as code.
        tv_next.setEnabled(PhoneValidator.isValidPhone(phoneNumber) && sequence.toString().length() == 4
                && codeSent);
    }

    @OnClick({R.id.tv_country, R.id.tv_country_code, R.id.countryRow, R.id.country_chooser})
    public void onCountryClick(View view) {
        Analytics.logEventFull("VerificationPage", "NationalCodeCli", "", "");
        MobclickAgent.onEvent(activity, "VerificationPage", "NationalCodeCli");
        // The current area code text is passed to the chooser.
        ChooseCountryActivity.launch(this, tv_country_code.getText().toString());
    }

    /**
     * Sticky delivery means a set_phone event posted before this screen subscribed is still
     * received. Only phoneNumber is updated; other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCountryChoose(RefreshEvent event) {
        switch (event.type) {
            case "set_phone":
                phoneNumber = (String) event.value;
                break;
        }
    }

    public final void startCountdown() {
        // markCodeSent shows 60s and disables send at once, and any earlier countdown is disposed
        // before the new one starts.
        markCodeSent();
        cancelCountdown();
        // intervalRange(0, 60, 0, 1, SECONDS) emits 0 through 59, one per second and the first
        // immediately, so the label reads 60s, 59s, down to 1s. It completes after the 60th value,
        // about 59 seconds in. Values are moved to RxSchedulers.mainThread() before they touch the
        // label.
        countdownDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        countingDown = true;
                    }
                })
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        tv_get_code.setText((60 - aLong) + "s");
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        // When the countdown completes, the send button returns to its idle state.
                        resetCountdown();
                    }
                })
                .subscribe();
    }

    /**
     * Returns the send button to its usable idle state without checking the phone number; it runs
     * when the countdown completes and in onDestroy.
     */
    public void resetCountdown() {
        cancelCountdown();
        countingDown = false;
        tv_get_code.setText(getResources().getText(R.string.send));
        tv_get_code.setSelected(true);
        tv_get_code.setClickable(true);
    }

    /**
     * Records that a code was sent and puts the send button in its waiting state before the first
     * tick arrives.
     */
    public void markCodeSent(){
        codeSent = true;
        tv_get_code.setText("60s");
        tv_get_code.setSelected(false);
        tv_get_code.setClickable(false);
    }

    public final void cancelCountdown() {
        // Does nothing when no countdown exists or it has already been disposed; the field is
        // nulled so the next check skips straight past.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void onDestroy() {
        // Disposing here stops further ticks from writing to the label after the screen is gone.
        resetCountdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Country name and area code are read from AppConfig on every resume, so a change to the
        // current country made while away shows on return.
        tv_country.setText(AppConfig.getInstance().getCurrentCountry().getCountryName());
        tv_country_code.setText(AppConfig.getInstance().getCurrentCountry().getAreaCodeWithAdd());
        //触摸效果
        tv_next.setOnTouchListener(new ButtonTouchListener());
    }

    /**
     * With finish true, this activity closes right after the new one is started.
     */
    public void startActivityAndMaybeFinish(Intent intent, boolean finish) {
        startActivity(intent);
        if (finish) {
            finish();
        }
    }
}
