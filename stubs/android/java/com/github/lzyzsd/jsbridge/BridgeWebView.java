// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge 1.0.x), which no registry here
// serves: the WebView the library extends. The app uses it as a plain WebView (its own
// addJavascriptInterface objects), so no bridge protocol is added.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
