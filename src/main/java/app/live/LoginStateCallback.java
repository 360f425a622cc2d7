package app.live;

import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LoginBean;

/**
 * The screen LoginHelper reports to while it logs in to the app's server with a third-party
 * account: the state (1 while the request runs, 0 when it is done) and the server's answer.
 */
public interface LoginStateCallback {

    void onLoginStateChanged(int state);

    void onRequestDone(int type, ApiResult<LoginBean> result);
}
