// Stand-in for AgentWeb's WebLifeCycle (com.just.agentweb 4.1.x), which no registry here serves:
// forwards the host's lifecycle to the WebView.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
