/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is rebroadcast inside the app
 * under PUSH_ACTION, and each new token is passed to FirebaseHelper.handleToken, which applies its
 * once-per-day upload rule.
 */
package com.velmenia.live.push

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import app.live.log

internal class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    companion object {
        const val PUSH_ACTION = "com.velmenia.live.push.FIREBASE_MESSAGE"
    }

    override fun onCreate() {
        super.onCreate()
        log { "onCreate" }
    }

    override fun onDeletedMessages() {
        log { "onDeletedMessages" }
    }

    override fun onDestroy() {
        super.onDestroy()
        log { "onDestroy" }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        log { "onMessageReceived ${remoteMessage.data}" }

        val intent = buildIntent(remoteMessage)
        intent?.let { itIntent ->
            itIntent.action = PUSH_ACTION
            // Limiting the broadcast to this package keeps it from reaching receivers in other
            // apps.
            itIntent.setPackage(packageName)
            sendBroadcast(itIntent)
        }
    }

    override fun onMessageSent(msgId: String) {
        log { "onMessageSent $msgId" }
    }

    override fun onNewToken(token: String) {
        log { "onNewToken" }
        FirebaseHelper.handleToken(token)
    }

    override fun onSendError(msgId: String, error: Exception) {
        log { "onSendError $msgId" }
        error.printStackTrace()
    }

    /**
     * Copies every data entry as a string extra and always adds NOTIFICATION_BODY, which is empty
     * when the message has no notification part; it returns null only for a null message.
     */
    private fun buildIntent(message: RemoteMessage?): Intent? {
        if (message != null) {
            val intent = Intent()

            val data = message.data
            if (data.isNotEmpty()) {
                for (key in data.keys) {
                    intent.putExtra(key, data[key])
                }
            }

            val notify = message.notification
            val body = notify?.body ?: ""
            intent.putExtra("NOTIFICATION_BODY", body)

            return intent
        }
        return null
    }
}
