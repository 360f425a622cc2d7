package app.live;

/**
 * A Google account: its id, the id token and the server auth code the sign-in granted, and the
 * display name.
 */
public class CodeLoginUser extends LoginInfo {
    private final String idToken;
    private final String authCode;
    private final String displayName;

    public CodeLoginUser(String id, String idToken, String authCode, String displayName) {
        super(id);
        this.idToken = idToken;
        this.authCode = authCode;
        this.displayName = displayName;
    }

    public String getId() {
        return getServiceId();
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}
