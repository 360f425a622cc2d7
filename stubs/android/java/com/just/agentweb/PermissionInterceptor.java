// Stand-in for AgentWeb's PermissionInterceptor (com.just.agentweb 4.1.x), which no registry here
// serves: asked before a page gets a permission; true means the request is refused.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
