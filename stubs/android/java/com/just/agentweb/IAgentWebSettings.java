// Stand-in for AgentWeb's IAgentWebSettings (com.just.agentweb 4.1.x), which no registry here
// serves: applies the settings of the WebView AgentWeb creates.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings<T extends WebSettings> {
    IAgentWebSettings toSetting(WebView webView);

    T getWebSettings();
}
