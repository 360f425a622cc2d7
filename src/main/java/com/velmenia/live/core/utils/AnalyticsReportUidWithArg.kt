/*
 * Callable that reports one event with a label to Analytics and MobclickAgent, using
 * getAppContext() when context is null.
 */
package com.velmenia.live.core.utils

import android.content.Context
import app.live.Analytics
import com.umeng.analytics.MobclickAgent

class AnalyticsReportUidWithArg(
    private val event: String,
    private val arg1: String,
    private val context: Context?
) : () -> Unit {

    private fun report() {
        Analytics.logEventWithLabel(event, arg1)
        MobclickAgent.onEvent(context ?: getAppContext(), event, arg1)
    }

    override fun invoke() {
        report()
    }

}
