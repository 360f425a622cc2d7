package app.live;

import com.dotc.loginlib.LoginType;
import com.dotc.loginlib.util.LoginException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

public class GraphCallback implements GraphRequest.GraphJSONObjectCallback {
    public final FacebookLoginListener listener;
    public final LoginResult result;

    public GraphCallback(FacebookLoginListener facebookLoginListener, LoginResult facebookLoginResult) {
        this.listener = facebookLoginListener;
        this.result = facebookLoginResult;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object means the profile could not be read, and this is reported as a failure.
        if (object != null) {
            LoginUser user = UserParser.parse(object, this.result.getAccessToken());
            // The session is saved before onSuccess runs, so the responder sees it already stored.
            UserSessionStore.save(this.listener.activity, user);
            this.listener.responder.onSuccess(user);
            return;
        }
        this.listener.responder.onFailure(1, new LoginException("facebook login onError", new Exception("facebook login onError"), LoginType.Facebook));
    }
}
