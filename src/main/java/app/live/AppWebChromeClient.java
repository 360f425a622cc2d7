package app.live;

import com.just.agentweb.WebChromeClient;

/**
 * The web screen's own chrome client, last in AgentWeb's chain after the middlewares.
 */
public class AppWebChromeClient extends WebChromeClient {
    public AppWebChromeClient() {
    }
}
