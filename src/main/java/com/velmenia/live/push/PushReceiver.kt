/*
 * Turns each broadcast intent into a PushInfo and posts it as an event; null intents and ones that
 * PushInfo.fromIntent cannot parse are dropped.
 */
package com.velmenia.live.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velmenia.live.core.utils.postEvent
import app.live.PushInfo

class PushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val pushInfo = PushInfo.fromIntent(intent)
            pushInfo?.let {
                postEvent(it)
            }
        }
    }
}
