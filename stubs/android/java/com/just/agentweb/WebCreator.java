// Stand-in for AgentWeb's WebCreator (com.just.agentweb 4.1.x), which no registry here serves:
// gives the WebView AgentWeb created and the layout that holds it.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public interface WebCreator {
    WebView getWebView();

    FrameLayout getWebParentLayout();
}
