// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb 4.1.x), which no registry here
// serves: holds the choices for links to other apps and unknown schemes, and applies them after
// the app's own clients: unless allowed, such links are not loaded in the WebView nor handed to
// other apps.
package com.just.agentweb;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class DefaultWebClient extends WebViewClientDelegate {

    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }

    private final OpenOtherPageWays openOtherPageWays;
    private final boolean interceptUnknownUrl;

    DefaultWebClient(android.webkit.WebViewClient client, OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        super(client);
        this.openOtherPageWays = ways == null ? OpenOtherPageWays.ASK : ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        return handleOtherScheme(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (super.shouldOverrideUrlLoading(view, request)) {
            return true;
        }
        return handleOtherScheme(request.getUrl() == null ? null : request.getUrl().toString());
    }

    private boolean handleOtherScheme(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            return false;
        }
        // Another app's scheme: never opened here when DISALLOW, and unknown schemes are not loaded
        // in the WebView when intercepted.
        return openOtherPageWays == OpenOtherPageWays.DISALLOW || interceptUnknownUrl;
    }
}
