/*
 * Event-reporting helpers. The three report functions hand their work to runOnIO, sending each
 * event to Analytics and MobclickAgent, with a null context replaced by getAppContext() inside the
 * block. analyticsRevenue sends payment events to AppsFlyer on the caller's thread.
 */
@file:JvmName("AnalyticsReportUtilsKt")

package com.velmenia.live.core.utils

import android.content.Context
import app.live.Analytics
import app.live.AppLogger
import com.appsflyer.AppsFlyerLib
import com.umeng.analytics.MobclickAgent

fun analyticsReport(event: String, context: Context? = getAppContext()) {
    runOnIO {
        Analytics.logEvent(event)
        MobclickAgent.onEvent(context ?: getAppContext(), event)
    }

}

fun analyticsReportUid(event: String, context: Context? = getAppContext()) {
    runOnIO {
        Analytics.logAction(event)
        MobclickAgent.onEvent(context ?: getAppContext(), event)
    }
}

fun analyticsReportWithArg(event: String, arg1: String, context: Context? = getAppContext()) {
    runOnIO {
        Analytics.logEventFull(event, arg1, "", "")
        MobclickAgent.onEvent(context ?: getAppContext(), event, arg1)
    }
}
fun analyticsRevenue(event: String, fMoney : Float) {
    val eventValues : MutableMap<String, Any> = HashMap<String, Any>()
    // TYPE_GOOGLE_PAY is tracked once, with af_revenue 0 and no size suffix.
    if (event == "TYPE_GOOGLE_PAY"){
        eventValues["af_revenue"] = 0
        AppsFlyerLib.getInstance().trackEvent(getAppContext(), event, eventValues)
        AppLogger.log("支付-事件名== WalletConstant.TYPE_GOOGLE_PAY")
    }else{
        eventValues["af_revenue"] = fMoney
        AppsFlyerLib.getInstance().trackEvent(getAppContext(), event, eventValues)
        AppLogger.log("支付-事件名!= WalletConstant.TYPE_GOOGLE_PAY")
        // Every other event is tracked twice with the same map. For example, 150 gives event and
        // event_LARGE, while 99 gives event and event_SMALL, since only amounts above 99 count as
        // large.
        if(fMoney>99){
            AppsFlyerLib.getInstance().trackEvent(getAppContext(), event + "_LARGE", eventValues)
        }else{
            AppsFlyerLib.getInstance().trackEvent(getAppContext(), event + "_SMALL", eventValues)
        }
    }
}

fun String.analyticsReport() = analyticsReport(this)
