package app.live;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in Facebook account in the preferences that FacebookLoginHandler.logout clears:
 * "user_type" and "user_session_key" (the access token).
 */
public final class UserSessionStore {
    static final String PREFS = "codelight_studios_user_prefs";

    private UserSessionStore() {
    }

    public static void save(Context context, LoginUser user) {
        Context ctx = context != null ? context : AppContextProvider.get();
        SharedPreferences.Editor edit = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        edit.putString("user_type", "facebook");
        edit.putString("user_session_key", user.getAccessToken() == null ? null : user.getAccessToken().getToken());
        edit.apply();
    }
}
