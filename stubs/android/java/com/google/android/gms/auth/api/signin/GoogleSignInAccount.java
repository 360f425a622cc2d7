// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// the signed-in account. The stand-in client makes it on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Keeps only id, tokens, display name and email, unlike the Play services class, which also gives
 * photo URL, given and family names.
 */
public class GoogleSignInAccount {
    private static final String EXTRA_PREFIX = "com.google.android.gms.auth.api.signin.account.";

    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode, String displayName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_PREFIX + "id", id);
        intent.putExtra(EXTRA_PREFIX + "idToken", idToken);
        intent.putExtra(EXTRA_PREFIX + "serverAuthCode", serverAuthCode);
        intent.putExtra(EXTRA_PREFIX + "displayName", displayName);
        intent.putExtra(EXTRA_PREFIX + "email", email);
    }

    /**
     * A missing id extra gives null, which GoogleSignIn reports as a cancelled sign-in.
     */
    static GoogleSignInAccount readFrom(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_PREFIX + "id") == null) {
            return null;
        }
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_PREFIX + "id"),
                intent.getStringExtra(EXTRA_PREFIX + "idToken"),
                intent.getStringExtra(EXTRA_PREFIX + "serverAuthCode"),
                intent.getStringExtra(EXTRA_PREFIX + "displayName"),
                intent.getStringExtra(EXTRA_PREFIX + "email"));
    }
}
