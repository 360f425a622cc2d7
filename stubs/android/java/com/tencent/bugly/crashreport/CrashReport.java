// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): crash reporting
// records nothing here; crashes keep their default handling.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
