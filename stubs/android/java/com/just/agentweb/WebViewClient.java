// Stand-in for AgentWeb's WebViewClient (com.just.agentweb 4.1.x), which no registry here serves:
// the page client an app gives AgentWeb; it sits at the end of the middleware chain.
package com.just.agentweb;

public class WebViewClient extends WebViewClientDelegate {

    public WebViewClient() {
    }
}
