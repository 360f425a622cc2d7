// Stand-in for AgentWeb's PreAgentWeb (com.just.agentweb 4.1.x), which no registry here serves:
// the built AgentWeb before its first page: ready() applies the settings, go(url) loads the url.
package com.just.agentweb;

public class PreAgentWeb {
    private final AgentWeb mAgentWeb;
    private boolean isReady = false;

    PreAgentWeb(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        if (!isReady) {
            mAgentWeb.ready();
            isReady = true;
        }
        return this;
    }

    public AgentWeb go(String url) {
        if (!isReady) {
            ready();
        }
        return mAgentWeb.go(url);
    }
}
