// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshKernel (not
// served by any registry here): the handle a header gets when it is attached. The app's headers
// only receive it, so it declares nothing.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
