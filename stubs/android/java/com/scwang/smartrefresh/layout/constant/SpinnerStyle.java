// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.constant.SpinnerStyle (not
// served by any registry here): only the style the app's headers report.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
