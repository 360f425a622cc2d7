/*
 * Routes app analytics. Page start and end go straight to TCAgent. Each event is logged, passed to
 * TrackingService under the "ui" category, and then sent to TCAgent in a form chosen by which of
 * label and value are non-empty. A static trace id, once it is set to a nonzero value, is attached
 * as the value by logAction and logEventWithLabel.
 */
package app.live;

import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import dotc.common.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public final class Analytics {
    /**
     * Zero means no trace, and callers then pass an empty value rather than "0".
     */
    public static long traceId = 0l;

    public static void setTraceId(long tid) {
        traceId = tid;
    }

    public static void pageStart(String page) {
        TCAgent.onPageStart(BaseApplication.getAppContext(), page);
    }

    public static void pageEnd(String page) {
        TCAgent.onPageEnd(BaseApplication.getAppContext(), page);
    }

    public static void logAction(String act) {
        logEventFull(act, "", traceId == 0 ? "" : String.valueOf(traceId), "");
    }

    public static void logEvent(String act) {
        logEventFull(act, "", "", "");
    }

    public static void logEventWithLabel(String act, String lab) {
        logEventFull(act, lab, traceId == 0 ? "" : String.valueOf(traceId), "");
    }

    public static void logEventFull(String act, String lab, String val, String extra) {
        AppLogger.log("SYJ_AnalyticsSdk act is " + act + ", lab is " + lab + ", val is " + val + ", extra is " + extra);
        TrackingService.track("ui", act, lab, val, extra, null);

        // The log line and the TrackingService call above still run for an empty action; only the
        // TCAgent dispatch is skipped.
        if (TextUtils.isEmpty(act)) {
            return;
        }

        // Example: lab "btn" with val "42" sends the label plus the map {val=42}, while an empty
        // lab with val "42" reaches the last branch and sends "42" as the label.
        if (!TextUtils.isEmpty(lab) && !TextUtils.isEmpty(val)) {
            Map<String, String> params = new HashMap<>();
            params.put("val", val);
            TCAgent.onEvent(BaseApplication.getAppContext(), act, lab, params);
        } else if (TextUtils.isEmpty(lab) && TextUtils.isEmpty(val)) {
            TCAgent.onEvent(BaseApplication.getAppContext(), act);
        } else if (!TextUtils.isEmpty(lab)) {
            TCAgent.onEvent(BaseApplication.getAppContext(), act, lab);
        } else if (!TextUtils.isEmpty(val)) {
            TCAgent.onEvent(BaseApplication.getAppContext(), act, val);
        }
    }

    public static void flush() {
        TrackingService.flush();
    }
}
