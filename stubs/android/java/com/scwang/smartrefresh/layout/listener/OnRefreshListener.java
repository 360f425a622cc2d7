// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.listener.OnRefreshListener
// (not served by any registry here).
package com.scwang.smartrefresh.layout.listener;


import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** Called once the layout has entered the refreshing state (pull released past the header, or autoRefresh). */
    void onRefresh(RefreshLayout refreshLayout);
}
