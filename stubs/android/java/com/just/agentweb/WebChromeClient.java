// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb 4.1.x), which no registry here
// serves: the chrome client an app gives AgentWeb; it sits at the end of the middleware chain.
package com.just.agentweb;

public class WebChromeClient extends WebChromeClientDelegate {

    public WebChromeClient() {
    }
}
