package app.live;

import com.facebook.AccessToken;

/**
 * A Facebook account: its user id and name from the profile, with the access token the login
 * granted.
 */
public class LoginUser extends LoginInfo {
    private final String userName;
    private final AccessToken accessToken;

    public LoginUser(String userId, String userName, AccessToken accessToken) {
        super(userId);
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return getServiceId();
    }

    public String getUserName() {
        return userName;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
