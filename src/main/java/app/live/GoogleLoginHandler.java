/*
 * Signs a user in with Google Play services and passes the account, or an error, to the
 * LoginResponder of the request. A failed silent sign-in only launches the chooser, so the flow
 * finishes just when the host activity forwards its onActivityResult here together with the same
 * LoginRequest. loginWithToken reuses the account already signed in on the device without any UI,
 * and logout signs out of a client built with the default options.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in. A silent sign-in is tried first; when it fails the Google account chooser is
 * started and its result comes back through onActivityResult. The account goes to the responder
 * as a CodeLoginUser; failures are reported with platform 2.
 */
public class GoogleLoginHandler extends LoginProvider {
    /**
     * Request code of the chooser activity; onActivityResult drops any result that carries another
     * code.
     */
    public static final int RC_SIGN_IN = 9001;

    @Override
    public void login(final LoginRequest request) {
        final Activity activity = request.getActivity();
        final LoginResponder responder = request.getResponder();
        // Without a screen or a responder nobody could receive the outcome.
        if (activity == null || responder == null) {
            return;
        }
        final GoogleSignInClient client = GoogleSignIn.getClient(activity, options(request.getServerClientId()));
        // A successful silent sign-in reports the account straight away, with no screen shown.
        client.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    report(responder, task.getResult());
                } else {
                    activity.startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, LoginRequest request) {
        if (requestCode != RC_SIGN_IN || request == null) {
            return;
        }
        final LoginResponder responder = request.getResponder();
        if (responder == null) {
            return;
        }
        // The task reads the chooser's result from data; a cancelled or failed chooser comes back
        // as an unsuccessful task.
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    report(responder, task.getResult());
                } else {
                    Exception e = task.getException();
                    // A task can fail without an exception, so a fixed message stands in for the
                    // missing one.
                    responder.onLoginError(2, new LoginException(e == null ? "google login failed" : e.getMessage(), e, LoginType.Google));
                }
            }
        });
    }

    @Override
    public void loginWithToken(LoginResponder responder) {
        // Reads the account cached on the device, so a user who never signed in, or who signed
        // out, gets error 2.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AppContextProvider.get());
        if (account != null) {
            report(responder, account);
        } else {
            responder.onLoginError(2, new LoginException("no signed-in google account", LoginType.Google));
        }
    }

    @Override
    public boolean logout(Context context) {
        try {
            // signOut returns a task and finishes later, so true only means the request was issued
            // without throwing.
            GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
            return true;
        } catch (Exception e) {
            Log.e("GoogleLogin", String.valueOf(e.getMessage()));
            return false;
        }
    }

    private static GoogleSignInOptions options(String serverClientId) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        // Without a server client id only the email is requested, so report passes a null id token
        // and a null server auth code.
        if (serverClientId != null) {
            builder.requestIdToken(serverClientId).requestServerAuthCode(serverClientId);
        }
        return builder.build();
    }

    private static void report(LoginResponder responder, GoogleSignInAccount account) {
        responder.onLoginResult(new CodeLoginUser(account.getId(), account.getIdToken(),
                account.getServerAuthCode(), account.getDisplayName()));
    }
}
