// Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb 4.1.x), which no registry here serves:
// debug() turns on the library's debug mode and WebView debugging.
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWebConfig {
    static boolean DEBUG = false;

    public static void debug() {
        DEBUG = true;
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (Throwable ignored) {
            // no WebView provider in this host
        }
    }
}
