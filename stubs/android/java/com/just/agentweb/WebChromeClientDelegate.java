// Stand-in for AgentWeb's WebChromeClientDelegate (com.just.agentweb 4.1.x), which no registry
// here serves: a WebChromeClient that hands its callbacks to the next client in the chain.
package com.just.agentweb;

import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

/**
 * Only title, progress and geolocation callbacks reach the delegate in this stub; others, such as
 * JavaScript dialogs, get the platform defaults, unlike AgentWeb, which forwards them too.
 */
public class WebChromeClientDelegate extends android.webkit.WebChromeClient {
    private android.webkit.WebChromeClient mDelegate;

    public WebChromeClientDelegate() {
    }

    public WebChromeClientDelegate(android.webkit.WebChromeClient client) {
        this.mDelegate = client;
    }

    public android.webkit.WebChromeClient getDelegate() {
        return mDelegate;
    }

    public void setDelegate(android.webkit.WebChromeClient delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mDelegate != null) {
            mDelegate.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mDelegate != null) {
            mDelegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (mDelegate != null) {
            mDelegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
