// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure): analytics record nothing
// here, so setting it up does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setProcessEvent(boolean enable) {
    }
}
