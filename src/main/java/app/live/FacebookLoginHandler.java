/*
 * Drives a Facebook login for the app's login library. login starts the SDK login with read
 * permissions and registers a FacebookLoginListener on this handler's callbackManager. The
 * listener only fires once onActivityResult passes the activity result to that same
 * callbackManager. loginWithToken skips the login screen and sends the current token straight into
 * the profile request that a new login would make. logout signs out of the SDK and clears the
 * stored session keys.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class FacebookLoginHandler extends LoginProvider {
    /**
     * Shared by login and onActivityResult, so the result that is passed in reaches the listener
     * registered here.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public void login(LoginRequest request) {
        Activity activity = request.getActivity();
        LoginResponder responder = request.getResponder();
        // With no responder, nobody could receive the outcome, so the login is not started at all.
        if (responder == null) {
            return;
        }
        ArrayList<String> permissions = request.getPermissions();
        // Only null falls back to the defaults; an empty list is passed to the SDK as it is.
        if (permissions == null) {
            permissions = LoginRequest.getDefaultPermissions();
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        Log.i("FacebookLogin", "going to login facebook!");
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookLoginListener(this, activity, responder));
    }

    @Override
    public boolean logout(Context context) {
        try {
            // Any exception from the preference or SDK steps is caught and reported as false, so
            // callers never see it thrown.
            SharedPreferences.Editor edit = context.getSharedPreferences("codelight_studios_user_prefs", Context.MODE_PRIVATE).edit();
            LoginManager.getInstance().logOut();
            edit.remove("user_type");
            edit.remove("user_session_key");
            // apply queues the write asynchronously, so the keys may still be on disk for a moment
            // after true is returned.
            edit.apply();
            return true;
        } catch (Exception e) {
            Log.e("FacebookLogin", e.getMessage());
            return false;
        }
    }

    /**
     * Reports the account of the current, unexpired token through the same profile request as a
     * new login, without showing the login again.
     */
    @Override
    public void loginWithToken(LoginResponder responder) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing or expired token reports error code 1 and sends no request.
        if (accessToken == null || accessToken.isExpired()) {
            responder.onLoginError(1, new LoginException("facebook token expired", LoginType.Facebook));
            return;
        }
        // A responder that is itself an Activity doubles as the activity; otherwise GraphCallback
        // later passes a null activity to UserSessionStore.save.
        Activity activity = responder instanceof Activity ? (Activity) responder : null;
        GraphRequest.newMeRequest(accessToken, new GraphCallback(new FacebookLoginListener(this, activity, responder), accessToken)).executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, LoginRequest request) {
        this.callbackManager.onActivityResult(requestCode, resultCode, intent);
    }
}
