/*
 * Reacts to lifecycle events from the owner it is registered with. On start it cancels every
 * notification this app has shown and then marks AppLifecycle as started. On stop it marks
 * AppLifecycle as stopped. Each handled event is logged.
 */
package com.velmenia.live.core

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.velmenia.live.core.utils.logMessage

class AppLifecycleObserver(private val context: Context) : LifecycleObserver {

    private fun cancelNotifications(context: Context) {
        // Any failure in the service lookup, cast or cancel is only printed, so onEnterForeground
        // still goes on to mark the state and log.
        try {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {
        logMessage("onAppResume", "AppLifecycleObserver")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        AppLifecycle.markStopped()
        logMessage("onEnterBackground", "AppLifecycleObserver")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // Notifications are cleared before the state becomes START.
        cancelNotifications(context)
        AppLifecycle.markStarted()
        logMessage("onEnterForeground", "AppLifecycleObserver")
    }
}
