package app.live;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class GraphCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginListener listener;
    public final AccessToken accessToken;

    public GraphCallback(FacebookLoginListener facebookLoginListener, LoginResult facebookLoginResult) {
        this(facebookLoginListener, facebookLoginResult.getAccessToken());
    }

    /**
     * For a token that is still valid from an earlier login, with no new login result.
     */
    public GraphCallback(FacebookLoginListener facebookLoginListener, AccessToken accessToken) {
        this.listener = facebookLoginListener;
        this.accessToken = accessToken;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object means the profile could not be read, and this is reported as a failure.
        if (object != null) {
            LoginUser user = UserParser.parse(object, this.accessToken);
            // The session is saved before onLoginResult runs, so the responder sees it already stored.
            UserSessionStore.save(this.listener.activity, user);
            this.listener.responder.onLoginResult(user);
            return;
        }
        this.listener.responder.onLoginError(1, new LoginException("facebook login onError", new Exception("facebook login onError"), LoginType.Facebook));
    }
}
