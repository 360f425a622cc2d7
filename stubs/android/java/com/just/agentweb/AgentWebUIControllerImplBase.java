// Stand-in for AgentWeb's AgentWebUIControllerImplBase (com.just.agentweb 4.1.x), which no
// registry here serves: the controller of AgentWeb's own dialogs and loading/error UI. The stand-in
// shows none of them; the error page is AgentWeb's main-frame error view.
package com.just.agentweb;

public class AgentWebUIControllerImplBase {

    public AgentWebUIControllerImplBase() {
    }
}
