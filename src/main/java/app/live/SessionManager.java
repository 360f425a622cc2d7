/*
 * Saves a login and performs logout. Logout tears down the chat, RTM, IM and RTC sessions and the
 * social sign-ins, clears stored config, posts sticky reset events and restarts at the login
 * screen.
 */
package app.live;

import android.content.Intent;

import com.dotc.loginlib.LoginType;
import com.facebook.AccessToken;
import com.velmenia.live.App;
import com.velmenia.live.business.live.base.AppRtmManager;
import com.velmenia.live.business.live.im.core.IMManager;
import com.velmenia.live.business.login.LoginStyleActivity;
import com.velmenia.live.data.been.LoginBean;
import com.velmenia.live.thridsdk.rongyun.RongChatroomKit;

import org.greenrobot.eventbus.EventBus;

public class SessionManager {

    public static void saveLogin(LoginBean loginBean) {
        AppConfig.getInstance().saveLoginBean(loginBean);

        SharedPrefsUtil.getInstance().setNeedShowLiveUpAndDownGuid(true);
        SharedPrefsUtil.getInstance().setNeedShowLiveGiftGuid(true);
        RongChatroomKit.INSTANCE.connect();
    }

    public static void logout() {
        RongChatroomKit.INSTANCE.logout();
        // RTM logout runs only while a user bean is stored; this check comes before
        // AppConfig.logout further down.
        if (AppConfig.getInstance().getUserBean() != null) {
            AppRtmManager.INSTANCE.logout2();
        }
        IMManager.INSTANCE.release();
        RtcEngineFacade.INSTANCE.release();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Facebook logout is skipped without a live token, while Google logout below always runs.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginProviderFactory.create(LoginType.Facebook).logout(App.getAppContext());
        }

        LoginProviderFactory.create(LoginType.Google).logout(App.getAppContext());

        AppConfig.getInstance().logout();
        // EventBus keeps sticky events, so subscribers that register later still get the reset
        // marker and the zero unread count.
        EventBus.getDefault().postSticky(new EmptyMarkerClass());
        EventBus.getDefault().postSticky(new RefreshEvent("TOTAL_UNREAD_COUNT", 0));

        Intent intent = new Intent(App.getAppContext(), LoginStyleActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the existing stack, so only the login screen remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.getAppContext().startActivity(intent);
    }

}
