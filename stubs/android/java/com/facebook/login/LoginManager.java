// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): no Facebook login screen is
// reached, so a login succeeds on the device with an access token made from its input (the
// permissions asked for, with a token and user id generated here, valid 60 days). As in the
// library, the result comes later, on the main thread, to the callback registered by then, and
// the token becomes the current one. logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken(
                UUID.randomUUID().toString().replace("-", ""),
                String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE),
                permissions == null ? new ArrayList<String>() : permissions,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                FacebookCallback<LoginResult> cb = callback;
                if (cb != null) {
                    cb.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
