/*
 * Maps a LoginType to a new provider on each call: Facebook to FacebookLoginHandler, Google to
 * GoogleLoginHandler.
 */
package app.live;

import com.dotc.loginlib.LoginType;

/**
 * Makes the provider for a sign-in service.
 */
public final class LoginProviderFactory {
    private LoginProviderFactory() {
    }

    public static LoginProvider create(LoginType type) {
        switch (type) {
            case Facebook:
                return new FacebookLoginHandler();
            case Google:
                return new GoogleLoginHandler();
            default:
                // Any other type fails at once with an IllegalArgumentException that names it.
                throw new IllegalArgumentException("No login provider for " + type);
        }
    }
}
