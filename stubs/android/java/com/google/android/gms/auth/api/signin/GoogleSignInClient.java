// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient):
// no Google account service is reached, so a sign-in succeeds on the device with an account made
// from the options: a generated id, an id token and server auth code for the client ids asked
// for, and a display name. It becomes the last signed-in account of this process until signOut.
// The sign-in intent carries that account, for a screen that sends it back as an activity result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

public class GoogleSignInClient {
    static volatile GoogleSignInAccount lastAccount;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options == null ? GoogleSignInOptions.DEFAULT_SIGN_IN : options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = lastAccount;
        if (account == null) {
            account = newAccount();
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        newAccount().writeTo(intent);
        return intent;
    }

    public Task<Void> signOut() {
        lastAccount = null;
        return Tasks.forResult(null);
    }

    private GoogleSignInAccount newAccount() {
        String id = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
        String idToken = options.getIdTokenClientId() == null ? null
                : options.getIdTokenClientId() + "." + UUID.randomUUID().toString().replace("-", "");
        String authCode = options.getServerAuthCodeClientId() == null ? null
                : UUID.randomUUID().toString().replace("-", "");
        String email = options.isEmailRequested() ? "user" + id + "@gmail.com" : null;
        return new GoogleSignInAccount(id, idToken, authCode, "Google user", email);
    }
}
