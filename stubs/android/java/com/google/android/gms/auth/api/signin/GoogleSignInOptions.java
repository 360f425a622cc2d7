// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// what a sign-in asks for; the server client id is kept so the account's tokens can name it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, false);

    private final String idTokenClientId;
    private final String serverAuthCodeClientId;
    private final boolean email;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId, boolean email) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.email = email;
    }

    String getIdTokenClientId() {
        return idTokenClientId;
    }

    String getServerAuthCodeClientId() {
        return serverAuthCodeClientId;
    }

    boolean isEmailRequested() {
        return email;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.serverAuthCodeClientId = options.serverAuthCodeClientId;
            this.email = options.email;
        }

        /**
         * Overwrites any earlier id here; the library rejects a second, different server client
         * id.
         */
        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        /**
         * Ignored here: the profile request changes nothing, whereas the library adds the profile
         * scope.
         */
        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId, email);
        }
    }
}
