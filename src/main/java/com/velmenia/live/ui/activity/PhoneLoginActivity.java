/*
 * Runs the phone-and-password sign-in screen together with its Facebook and Google sign-in
 * buttons. The String fields phone and password mirror the two EditTexts through the text-change
 * handlers. The next branch of onClick sends them to the login API and shows a loading overlay
 * until the observer either saves the session and opens IndexActivity in a fresh task, or counts
 * 4001 replies. Social buttons create a LoginProvider; its results arrive through onActivityResult
 * and onLoginResult, which pass the account data to LoginHelper. A sticky RefreshEvent can prefill
 * both fields after a password reset, and every resume re-runs initView to restore field state.
 */
package com.velmenia.live.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.facebook.AccessToken;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.business.home.IndexActivity;
import com.velmenia.live.business.register.RegisterActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LoginBean;
import com.velmenia.live.data.been.LoginStyle;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity;

import app.live.LoginInfo;
import app.live.ButtonTouchListener;
import app.live.DialogHelper;
import app.live.TextEncoder;
import app.live.SessionManager;
import app.live.AppLogger;
import app.live.LoginResponder;
import app.live.LoginRequest;
import app.live.ItemClickListener;
import app.live.RefreshEvent;
import app.live.LoginProviderFactory;
import app.live.ApiObserver;
import app.live.LoginProvider;
import app.live.LoginUser;
import app.live.CodeLoginUser;
import app.live.PhoneValidator;
import app.live.SharedPrefsUtil;
import app.live.TmpCodeCallback;
import app.live.LoginStateCallback;
import app.live.AppConfig;
import app.live.RxTransformers;
import app.live.LoginHelper;
import app.live.VersionUtils;
import app.live.ToastUtil;
import app.live.TrackingService;
import app.live.StringUtils;
import app.live.Analytics;
import app.live.ApiManager;
import live.ApiParams;
import com.velmenia.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneLoginActivity extends BaseActivity implements ItemClickListener<LoginStyle>, LoginResponder, LoginStateCallback {

    @BindView(R.id.title)
    public MyToolBar mTitleToolBar;
    @BindView(R.id.tv_country)
    public TextView tv_country;
    @BindView(R.id.tv_country_code)
    public TextView tv_country_code;
    @BindView(R.id.tv_next)
    public TextView tv_next;
    @BindView(com.velmenia.live.R.id.tv_vertify_login)
    public TextView tv_vertify_login;
    @BindView(com.velmenia.live.R.id.tv_update_password)
    public TextView tv_update_password;
    @BindView(R.id.et_phone)
    public EditText et_phone;
    @BindView(R.id.et_password)
    public EditText et_password;
    @BindView(R.id.loading_view)
    public ConstraintLayout mLoadingView;
    @BindView(R.id.check_iv)
    public ImageView mCheckIv;
    /**
     * Replaced on each Facebook or Google click and null until the first one, so onActivityResult
     * forwards nothing before any social sign-in has started.
     */
    public LoginProvider loginProvider;
    /**
     * Built once in initLoginProviders with this activity as both arguments, then passed to every
     * provider login call and to forwarded activity results.
     */
    public LoginRequest socialLoginHelper;
    /**
     * Finishes social sign-ins: onLoginResult calls its login with type 1 for LoginUser results
     * and type 2 for CodeLoginUser results.
     */
    public LoginHelper loginHelper;
    /**
     * Taken from mCheckIv's drawable on each login tap, then stopped by whichever observer
     * callback runs.
     */
    public AnimationDrawable loadingAnimation;
    /**
     * Mirrors et_phone through onPhoneChange, and is also set by sticky events; it is passed to
     * the register and password-reset screens and may still be null if neither has run.
     */
    public String phone;
    /**
     * Mirrors et_password through onPasswordChange, or is set from the extra of an
     * update_password_success event.
     */
    public String password;
    /**
     * Counts 4001 replies for this activity instance and is reset nowhere in this class, so from
     * the third such reply on the reset dialog replaces the toast.
     */
    public int passwordErrorCount = 0;

    /**
     * Makes the ClearText analytics event fire only on the first eye-icon tap per activity
     * instance.
     */
    public boolean clearTextTracked = false;

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.activity_phone_login;
    }

    /**
     * The next button starts enabled only when a password is already filled in (by the sticky
     * "update_password_success" event); onPasswordChange keeps it enabled only while the password
     * field is non-empty.
     */
    @Override
    public void loadData() {
        tv_next.setOnTouchListener(new ButtonTouchListener());
        tv_next.setEnabled(!TextUtils.isEmpty(password));
        initLoginProviders();
    }

    public final void initLoginProviders() {
        loginHelper = new LoginHelper(this);
        socialLoginHelper = new LoginRequest(this, this);

        // Both ids are read from string resources, so each build configures them through its
        // resource files.
        socialLoginHelper.setFacebookAppId(getString(com.velmenia.live.R.string.facebook_app_id));
        socialLoginHelper.setServerClientId(getString(com.velmenia.live.R.string.server_web_client_id));
        socialLoginHelper.setPermissions(null);
        socialLoginHelper.setApiClient(null);
    }

    /**
     * Also called from every onResume. Each resume therefore refocuses the password field, resets
     * the toggle icon to unselected with the masked input type, rewrites a stored phone into
     * et_phone and re-reads the current country from AppConfig.
     */
    @Override
    public void initView() {
        // Focus and keyboard go to the password field, not the phone field, on every call.
        focusAndShowKeyboard(et_password);
        findViewById(R.id.iv_eye).setSelected(false);
        // The input type is reset to match the unselected eye icon above, which undoes any toggle
        // made before the pause. The typeface is set afterwards because switching to a password
        // type can change the font to monospace.
        et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        et_password.setTypeface(Typeface.DEFAULT);

        // Only a non-empty stored phone is written back, so an empty phone leaves the field as it
        // is.
        if (StringUtils.isNotEmpty(phone)) {
            et_phone.setText(phone);
        }
        // Re-read on each call, so a change to the current country made while this screen was
        // paused shows up when it resumes.
        tv_country.setText(AppConfig.getInstance().getCurrentCountry().getCountryName());
        tv_country_code.setText(AppConfig.getInstance().getCurrentCountry().getAreaCodeWithAdd());
        tv_vertify_login.setOnTouchListener(new ButtonTouchListener());

        // The toolbar's right action opens registration with the typed phone and finishes this
        // screen.
        mTitleToolBar.setOnRightTvClickListener(new MyToolBar.OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                Analytics.logEventFull("PasswordLogin","SignupBtn","","");
                MobclickAgent.onEvent(activity,"PasswordLogin","SignupBtn");
                RegisterActivity.Companion.start(PhoneLoginActivity.this, phone);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged once per creation, unlike the work in initView, which repeats on every resume.
        Analytics.logEventFull("LoginPageShow","","","");
        MobclickAgent.onEvent(activity,"LoginPageShow");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the provider from the latest social click gets the result, together with
        // socialLoginHelper.
        if (loginProvider != null) {
            loginProvider.onActivityResult(requestCode, resultCode, data, socialLoginHelper);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts CheckPhoneActivity and finishes this screen instead of returning to whatever
        // was below it.
        startActivity(new Intent(this, CheckPhoneActivity.class));
        finish();
    }

    @Override
    public boolean usesEventBus() {
        // Opts into the base class's event bus hook; onEventBus is the subscriber method here.
        return true;
    }

    @Override
    public boolean isDebugLogEnabled() {
        return true;
    }

    @OnClick({R.id.tv_next,
            R.id.tv_update_password, R.id.tv_vertify_login,
            R.id.feacbook_login,
            R.id.google_login, R.id.tv_country_code})
    public void onClick(View v) {
        // Each branch logs its own analytics event before acting.
        switch (v.getId()) {
            case com.velmenia.live.R.id.tv_vertify_login:
                Analytics.logEventFull("PasswordLogin","VerificationBtn","","");
                MobclickAgent.onEvent(activity,"PasswordLogin","VerificationBtn");
                // Finishing keeps this screen out of the back stack once code login opens.
                startActivity(new Intent(this,CodeLoginActivity.class));
                finish();
                break;
            case R.id.feacbook_login:
                Analytics.logEvent("LoginWithFacebook");
                // A current, unexpired Facebook token is reused through loginWithToken. Otherwise a
                // fresh login flow starts. Both branches replace loginProvider.
                boolean isLogging = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
                if (!isLogging) {
                    loginProvider = LoginProviderFactory.create(LoginType.Facebook);
                    loginProvider.login(socialLoginHelper);
                } else {
                    loginProvider = LoginProviderFactory.create(LoginType.Facebook);
                    loginProvider.loginWithToken(this);
                }
                break;
            case R.id.google_login:
                Analytics.logEvent("LoginWithGoogle");
                MobclickAgent.onEvent(activity,"LoginWithGoogle");
                // Google never reuses a token and always starts a fresh login.
                loginProvider = LoginProviderFactory.create(LoginType.Google);
                loginProvider.login(socialLoginHelper);
                break;
            case R.id.tv_country_code:
                // 国家
                Analytics.logEventFull("PasswordLogin","NationalCodeCli","","");
                MobclickAgent.onEvent(activity,"PasswordLogin","NationalCodeCli");
                // The area code currently shown is passed along to the country picker.
                ChooseCountryActivity.launch(this, tv_country_code.getText().toString());
                break;
            case com.velmenia.live.R.id.tv_update_password:
                // 忘记密码
                UpdatePasswordActivity.start(this, phone);
                break;
            // 登录
            case R.id.tv_next:
                // The phone is checked first, so an invalid phone shows a toast even when the
                // password is empty. An empty password with a valid phone returns without any
                // message.
                if (!PhoneValidator.isValidPhone(phone)) {
                    ToastUtil.show(com.velmenia.live.R.string.invalid_phone_number);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                // The overlay and animation stop in onSuccess or onError.
                mLoadingView.setVisibility(View.VISIBLE);
                // The check image's drawable must be an AnimationDrawable, or this cast throws
                // before the request is sent.
                loadingAnimation = (AnimationDrawable) mCheckIv.getDrawable();
                loadingAnimation.start();
                Analytics.logEventFull("PasswordLogin","LoginBtn","","");
                MobclickAgent.onEvent(activity,"PasswordLogin","LoginBtn");
                ApiManager.
                        getInstance().getApiService().
                        login(ApiParams.getInstance().requestLogin(phone, password)).
                        compose(RxTransformers.<ApiResult<LoginBean>>applySchedulers()).
                        compose(RxTransformers.bindToLifecycle(this)).
                        subscribe(new ApiObserver<ApiResult<LoginBean>>() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The overlay is cleared before any branching, so every outcome,
                                // errors included, hides the loading state.
                                loadingAnimation.stop();
                                mLoadingView.setVisibility(View.GONE);
                                Analytics.logEventFull("PasswordLoginFail","","","");
                                MobclickAgent.onEvent(activity,"PasswordLoginFail");
                            }

                            @Override
                            public void onSuccess(ApiResult<LoginBean> result) {
                                loadingAnimation.stop();
                                mLoadingView.setVisibility(View.GONE);
                                // 0 means success and 4001 is answered with the
                                // account-and-password error toast. Any other code only logs a
                                // failure and shows no message.
                                switch (result.errcode) {
                                    case 0:
                                        Analytics.logEventFull("PasswordLoginSuc","","","");
                                        MobclickAgent.onEvent(activity,"PasswordLoginSuc");
                                        // Stores the current time under the "bindTips" key.
                                        SharedPrefsUtil.getInstance().putLong("bindTips", System.currentTimeMillis());
                                        // The session is saved before LOGIN_SUCCESS is posted and
                                        // before the user id is read from AppConfig.
                                        SessionManager.saveLogin(result.data);
                                        Intent i = new Intent(PhoneLoginActivity.this, IndexActivity.class);
                                        // NEW_TASK with CLEAR_TASK empties the current task, so
                                        // back from IndexActivity cannot return to this or earlier
                                        // sign-in screens.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        RefreshEvent loginMessage = new RefreshEvent();
                                        loginMessage.type = "LOGIN_SUCCESS";
                                        EventBus.getDefault().post(loginMessage);
                                        // The user id is read from AppConfig after saveLogin, so
                                        // it reflects the account just saved.
                                        TrackingService.setUserId(String.valueOf(AppConfig.getInstance().getUserBean().getId()));
                                        AppLogger.log("用户id：登录-" + String.valueOf(AppConfig.getInstance().getUserBean().getId()));
                                        startActivity(i);
                                        finish();
                                        break;
                                    case 4001:
                                        Analytics.logEventFull("PasswordLoginFail","","","");
                                        MobclickAgent.onEvent(activity,"PasswordLoginFail");
                                        // Worked example: the first and second 4001 replies give
                                        // counts 1 and 2 and show the toast. The third gives 3
                                        // (>2) and opens the dialog, and so does every later one.
                                        passwordErrorCount++;
                                        if (passwordErrorCount > 2) {
                                            showForgotPasswordDialog();
                                        } else {
                                            ToastUtil.show(com.velmenia.live.R.string.account_and_password_error);
                                        }
                                        break;
                                    default:
                                        Analytics.logEventFull("PasswordLoginFail","","","");
                                        MobclickAgent.onEvent(activity,"PasswordLoginFail");
                                        break;
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Shows a confirm dialog. The reset button opens UpdatePasswordActivity with the current
     * phone, and the later button cancels the dialog.
     */
    public final void showForgotPasswordDialog() {
        DialogHelper.createConfirmDialog(this, new DialogHelper.OnDialogButtonClickListener() {
            @Override
            public void onCancelClick(DialogInterface dialog) {
                dialog.cancel();
            }

            @Override
            public void onConfirmClick(DialogInterface dialog) {
                Analytics.logEventFull("ForgotPasswordGuide","","","");
                MobclickAgent.onEvent(activity,"ForgotPasswordGuide");
                UpdatePasswordActivity.start(PhoneLoginActivity.this, phone);
            }
        }, getString(com.velmenia.live.R.string.password_error_titlt),
                getString(com.velmenia.live.R.string.password_error_content),
                getString(com.velmenia.live.R.string.reset),
                getString(com.velmenia.live.R.string.later)).show();
    }

    /**
     * Because the subscription is sticky, an event posted before this activity subscribed is still
     * delivered when it subscribes. It runs on the main thread because it writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventBus(RefreshEvent eventMessage) {
        switch (eventMessage.type) {
            case "update_password_success":
                // Setting et_password below fires onPasswordChange, which enables the next button
                // for a non-empty value.
                if (eventMessage.value != null && eventMessage.value instanceof String) {
                    phone = (String) eventMessage.value;
                    // When the activity is finishing, only the fields are updated and the views
                    // are left alone.
                    if (!isFinishing()) {
                        et_phone.setText(phone);
                    }
                }
                if (eventMessage.extra != null && eventMessage.extra instanceof String) {
                    password = (String) eventMessage.extra;
                    if (!isFinishing()) {
                        et_password.setText(password);
                    }
                }
                break;
            case "set_phone":
                // Only the field changes here; et_phone picks it up in initView on the next
                // resume.
                phone = (String) eventMessage.value;
                break;
            default:
                break;
        }
    }

    @OnTextChanged(value = R.id.et_phone, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPhoneChange(CharSequence s, int start, int before, int count) {
        phone = et_phone.getText().toString();
        int selection = et_phone.getSelectionStart();
        // The cursor is pushed to the end only if it already sits at the end or at 0. For example,
        // text 12345 with the cursor at 2 keeps it at 2, while a cursor at 0 jumps to 5.
        if (StringUtils.isNotEmpty(phone) && (selection == phone.length() || selection == 0)) {
            et_phone.setSelection(phone.length());
        }
    }

    @OnTextChanged(value = R.id.et_password, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onPasswordChange(CharSequence s, int start, int before, int count) {
        password = et_password.getText().toString();
        int selection = et_password.getSelectionStart();
        if (StringUtils.isNotEmpty(password) && (selection == password.length() || selection == 0)) {
            et_password.setSelection(password.length());
        }
        // The next button follows whether the password has any characters; phone validity is
        // checked only when the button is tapped.
        if (TextUtils.isEmpty(password)) {
            tv_next.setSelected(false);
            tv_next.setClickable(false);
            tv_next.setEnabled(false);
        } else {
            tv_next.setSelected(true);
            tv_next.setClickable(true);
            tv_next.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats all of initView, including refocusing the password field and resetting its
        // visibility toggle.
        initView();
    }

    @Override
    public void onLoginResult(LoginInfo loginInfo) {
        // LoginUser results go to LoginHelper with type 1, the user name, the access token string,
        // the encoded service id and the device region.
        if (loginInfo instanceof LoginUser) {
            String serviceId = loginInfo.getServiceId();
            LoginUser user = (LoginUser) loginInfo;
            String userId = user.getUserId();
            String accessToken = user.getAccessToken().getToken();
            // The service id is encoded as the code argument.
            String encodedId = TextEncoder.encode(serviceId);
            String region = VersionUtils.getRegionCode(activity);

            loginHelper.login(1, user.getUserName(), accessToken, encodedId, region);

        } else if (loginInfo instanceof CodeLoginUser) {
            loginInfo.getServiceId();
            CodeLoginUser googleInfo = (CodeLoginUser) loginInfo;
            String id = googleInfo.getId();
            String token = googleInfo.getIdToken();
            // The ID token is first exchanged through requestTmpCode; the type 2 login waits for
            // that callback.
            loginHelper.requestTmpCode(token, new TmpCodeCallback() {
                @Override
                public void onTmpCode(String region) {
                    String areaCode = VersionUtils.getRegionCode(activity);
                    // A null region falls back to the device region. A hyphenated value keeps its
                    // second part, for example "en-US" becomes "US", "US" stays "US" and "a-b-c"
                    // becomes "b".
                    if (region == null) {
                        region = areaCode;
                    }
                    String[] areaCodes = region.split("-");
                    if (areaCodes != null) {
                        if (areaCodes.length == 1) {
                            region = areaCodes[0];
                        } else {
                            region = areaCodes[1];
                        }
                    }
                    // The auth code goes in as the fourth login argument, the slot where type 1
                    // passes the encoded service id.
                    String serverAuthToken = ((CodeLoginUser) loginInfo).getAuthCode();
                    // The login runs on the main thread, not on the callback's own thread.
                    String loginRegion = region;
                    runOnUiThread(() -> loginHelper.login(2, googleInfo.getDisplayName(), token, serverAuthToken, loginRegion));
                }
            });
        }
    }

    @Override
    public void onLoginError(int platform, LoginException e) {
        ToastUtil.show(activity.getResources().getString(com.velmenia.live.R.string.authorization_failed));
        // Platform 2 is logged under the google error event and every other value under the
        // facebook one; both show the same toast.
        if (platform == 2) {
            Analytics.logEventFull("google_login_error", "", "" + e.getLoginType(), e.getMessage());
        } else {
            Analytics.logEventFull("facebook_login_error", "", "" + e.getLoginType(), e.getMessage());
        }
    }

    @Override
    public void onItemClick(LoginStyle loginStyle) {

    }

    @Override
    public void onLoginStateChanged(int state) {

    }

    @Override
    public LoginInfo getPendingLoginInfo() {
        return null;
    }


    // 国家选择
    @OnClick({R.id.choose_country})
    public void onCountryClick(View view) {
         //国家
        Analytics.logEventFull("PasswordLogin","NationalCodeCli","","");
        MobclickAgent.onEvent(activity,"PasswordLogin","NationalCodeCli");
        ChooseCountryActivity.launch(this, tv_country_code.getText().toString());
    }

    @OnClick(R.id.iv_eye)
    public void seeClick(final View view) {
        if (!clearTextTracked) {
            Analytics.logEventFull("PasswordLogin","ClearText","","");
            MobclickAgent.onEvent(activity,"PasswordLogin","ClearText");
            clearTextTracked = true;
        }
        // When the type equals the bare password variation, it switches back to the combined value
        // that initView sets and unselects the icon. Otherwise it sets the bare variation and
        // selects the icon.
        if (et_password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            view.setSelected(false);
            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            et_password.setTypeface(Typeface.DEFAULT);
        } else {
            view.setSelected(true);
            et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // After the type switch, the cursor is placed at the end of any existing text.
        if (StringUtils.isNotEmpty(password)) {
            et_password.setSelection(password.length());
        }
    }

    public final void focusAndShowKeyboard(EditText editText) {
        /**
         * 这里一定要设置为true，才能获取到焦点
         */
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        /**请求获得焦点*/
        editText.requestFocus();
        /**调用系统输入法*/
        InputMethodManager inputManager = (InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra options. initView calls this on every resume.
        inputManager.showSoftInput(editText, 0);
    }


    public static void start(Context context) {
        // When the caller is an Activity it is finished, so it does not stay below this screen.
        context.startActivity(new Intent(context, PhoneLoginActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onRequestDone(int type, ApiResult<LoginBean> result) {
    }
}
