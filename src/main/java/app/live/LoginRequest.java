package app.live;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What a third-party sign-in needs from the screen that starts it: the activity, the responder
 * that gets the result, the Facebook app id and read permissions, and the server client id that
 * Google signs its tokens for. release() drops the screen references when the screen goes away.
 */
public class LoginRequest {
    private Activity activity;
    private LoginResponder responder;
    private String facebookAppId;
    private String serverClientId;
    private ArrayList<String> permissions;
    private GoogleApiClient apiClient;

    public LoginRequest(Activity activity, LoginResponder responder) {
        this.activity = activity;
        this.responder = responder;
    }

    /**
     * The Facebook read permissions asked for when the screen sets none.
     */
    public static ArrayList<String> getDefaultPermissions() {
        return new ArrayList<>(Arrays.asList("public_profile", "email"));
    }

    public Activity getActivity() {
        return activity;
    }

    public LoginResponder getResponder() {
        return responder;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<String> permissions) {
        this.permissions = permissions;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void release() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
        activity = null;
        responder = null;
    }
}
