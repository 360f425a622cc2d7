// Stand-in for AgentWeb's MiddlewareWebChromeBase (com.just.agentweb 4.1.x), which no registry
// here serves: a chrome-client middleware; what a subclass passes to super goes on down the chain.
package com.just.agentweb;

public class MiddlewareWebChromeBase extends WebChromeClientDelegate {
    private MiddlewareWebChromeBase mMiddlewareWebChromeBase;

    public MiddlewareWebChromeBase() {
    }

    public MiddlewareWebChromeBase(android.webkit.WebChromeClient client) {
        super(client);
    }

    final MiddlewareWebChromeBase next() {
        return mMiddlewareWebChromeBase;
    }

    final MiddlewareWebChromeBase enq(MiddlewareWebChromeBase middlewareWebChromeBase) {
        setDelegate(middlewareWebChromeBase);
        this.mMiddlewareWebChromeBase = middlewareWebChromeBase;
        return middlewareWebChromeBase;
    }
}
