package app.live;

import android.content.Context;
import android.content.Intent;

/**
 * One third-party sign-in service. login starts a sign-in for the request's screen, and the result
 * goes to the request's responder; loginWithToken reports the account of a sign-in that is still
 * valid, without asking again.
 */
public abstract class LoginProvider {

    public abstract void login(LoginRequest request);

    public abstract boolean logout(Context context);

    /**
     * Passes the screen's activity result on, for a sign-in that came back through one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginRequest request) {
    }

    public abstract void loginWithToken(LoginResponder responder);
}
