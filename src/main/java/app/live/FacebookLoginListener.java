/*
 * Receives the outcome of one Facebook login. On success it requests the user's profile, and
 * GraphCallback reads this listener's activity and responder to save and report the user. Cancel
 * and error each report code 1 with a LoginException tagged Facebook, and save nothing.
 */
package app.live;

import android.app.Activity;
import android.util.Log;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

public class FacebookLoginListener implements FacebookCallback<LoginResult> {
    public final Activity activity;
    public final LoginResponder responder;

    public FacebookLoginListener(FacebookLoginHandler facebookLoginHandler, Activity activity, LoginResponder responder) {
        this.activity = activity;
        this.responder = responder;
    }

    @Override
    public void onSuccess(LoginResult facebookLoginResult) {
        Log.i("FacebookLogin", "facebook login success!");
        // The request runs asynchronously, so the responder is told of the result later from
        // GraphCallback, not from this method.
        GraphRequest.newMeRequest(facebookLoginResult.getAccessToken(), new GraphCallback(this, facebookLoginResult)).executeAsync();
    }

    @Override
    public void onCancel() {
        Log.i("test", "facebook login onCancel!");
        Log.d("Facebook Login", "User cancelled the login process");
        this.responder.onLoginError(1, new LoginException("User cancelled the login request", LoginType.Facebook));
    }

    @Override
    public void onError(FacebookException facebookException) {
        Log.i("test", "facebook login onError msg: " + facebookException.getCause());
        // Keeps the SDK exception as the cause, so the responder can inspect the underlying
        // failure.
        this.responder.onLoginError(1, new LoginException(facebookException.getMessage(), facebookException, LoginType.Facebook));
    }
}
