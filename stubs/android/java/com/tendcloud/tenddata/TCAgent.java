// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): analytics record nothing
// here, so every call returns at once.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Each method ignores its arguments and does nothing, where TalkingData's agent would record and
 * upload them.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channelId) {
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> map) {
    }
}
