/*
 * Relays each chat message and text notice it receives to every receiver registered with
 * addListener. It walks the list returned by ListHelper.copy(listeners) rather than the live list,
 * and returns false no matter what the receivers return.
 */
package com.velmenia.live.business.live.base

import app.live.DebugLogger
import app.live.ListHelper
import app.live.MessageReceiver
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

open class RongIMReceiveMessageDispatcher : MessageReceiver {
    private val logger: DebugLogger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    private val listeners = arrayListOf<MessageReceiver>()

    fun clearListeners() {
        listeners.clear()
    }

    override fun onReceived(message: Message?, left: Int): Boolean {
        logger.info("onReceived [$left] [listeners ${listeners.size}] ${(message?.content as? TextMessage)?.content}")
        for (listener in ListHelper.copy(listeners)) {
            listener.onReceived(message, left)
        }
        return false
    }

    fun addListener(listener: MessageReceiver) {
        // Duplicates are found with contains, so adding an equal receiver twice leaves one entry
        // and it is called once per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun onMessage(message: String) {
        logger.info("onReceived [listeners ${listeners.size}] $message")
        for (listener in ListHelper.copy(listeners)) {
            listener.onMessage(message)
        }
    }
}
