package app.live;

import android.content.Context;
import android.content.Intent;

import com.velmenia.live.business.home.IndexActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LoginBean;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import live.ApiParams;

/**
 * Logs in to the app's server with a third-party account (type 1 Facebook, 2 Google) and, once the
 * server accepts it, saves the session and opens the home screen as the only screen of a new task.
 * The screen hears the request state and the server's answer through its LoginStateCallback.
 */
public class LoginHelper {
    private final LoginStateCallback callback;

    public LoginHelper(LoginStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the third-party login: the account's name, its token, its encoded id and the region,
     * in the order the screens pass them. The answer is handled on the main thread, whatever
     * thread this is called on.
     */
    public void login(final int type, String name, String token, String code, String region) {
        callback.onLoginStateChanged(1);
        ApiManager.getInstance().getApiService()
                .thirdRegister(ApiParams.getInstance().requestThirdPartyLogin(type, name, token, code, region))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<ApiResult<LoginBean>>() {
                    @Override
                    public void onNext(ApiResult<LoginBean> result) {
                        callback.onLoginStateChanged(0);
                        if (result.errcode == 0 && result.data != null) {
                            onLoggedIn(result.data);
                        } else {
                            ToastUtil.show(result.msg);
                        }
                        callback.onRequestDone(type, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onLoginStateChanged(0);
                        ToastUtil.show(com.velmenia.live.R.string.authorization_failed);
                    }
                });
    }

    /**
     * Finds the locale tag for a Google account on a worker thread and hands it to the callback
     * there. No account service is asked here, so the tag is the device's own locale (for example
     * "en-US"), the locale the account signed in with.
     */
    public void requestTmpCode(String code, final TmpCodeCallback tmpCodeCallback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String tag = Locale.getDefault().toLanguageTag();
                tmpCodeCallback.onTmpCode(tag == null || tag.isEmpty() || "und".equals(tag) ? null : tag);
            }
        }, "login-region");
        worker.setDaemon(true);
        worker.start();
    }

    private void onLoggedIn(LoginBean bean) {
        Context context = AppContextProvider.get();
        // Stores the login time under "bindTips", as the other login screens do.
        SharedPrefsUtil.getInstance().putLong("bindTips", System.currentTimeMillis());
        SessionManager.saveLogin(bean);
        TrackingService.setUserId(String.valueOf(AppConfig.getInstance().getUserBean().getId()));
        RefreshEvent message = new RefreshEvent();
        message.type = "LOGIN_SUCCESS";
        EventBus.getDefault().post(message);
        Intent intent = new Intent(context, IndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
