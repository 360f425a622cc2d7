// Stand-in for AgentWeb's MiddlewareWebClientBase (com.just.agentweb 4.1.x), which no registry
// here serves: a page-client middleware; what a subclass passes to super goes on down the chain.
package com.just.agentweb;

public class MiddlewareWebClientBase extends WebViewClientDelegate {
    private MiddlewareWebClientBase mMiddleWrareWebClientBase;

    public MiddlewareWebClientBase() {
    }

    public MiddlewareWebClientBase(android.webkit.WebViewClient client) {
        super(client);
    }

    final MiddlewareWebClientBase next() {
        return mMiddleWrareWebClientBase;
    }

    final MiddlewareWebClientBase enq(MiddlewareWebClientBase middlewareWebClientBase) {
        setDelegate(middlewareWebClientBase);
        this.mMiddleWrareWebClientBase = middlewareWebClientBase;
        return middlewareWebClientBase;
    }
}
