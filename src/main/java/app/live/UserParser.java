package app.live;

import com.facebook.AccessToken;

import org.json.JSONObject;

/**
 * Reads the Facebook "me" answer into a LoginUser: "id" (the token's user id when absent) and
 * "name" (empty when absent).
 */
public final class UserParser {
    private UserParser() {
    }

    public static LoginUser parse(JSONObject object, AccessToken accessToken) {
        String fallbackId = accessToken == null ? "" : accessToken.getUserId();
        String id = object.optString("id", fallbackId);
        String name = object.optString("name", "");
        return new LoginUser(id, name, accessToken);
    }
}
