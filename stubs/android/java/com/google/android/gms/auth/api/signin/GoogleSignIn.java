// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn):
// clients for the stand-in sign-in, and the account a sign-in intent came back with.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInClient.lastAccount;
    }

    /**
     * The account the sign-in intent carried; a failed task when the result holds none (the user
     * backed out).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.readFrom(data);
        if (account == null) {
            return Tasks.forException(new Exception("Google sign-in was cancelled"));
        }
        GoogleSignInClient.lastAccount = account;
        return Tasks.forResult(account);
    }
}
