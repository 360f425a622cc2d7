package com.velmenia.live.business.live.im.core

import app.live.ChatMessage
import app.live.MessageRouter
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

class RongMessageListener : ChatMessage() {

    override fun onMessage(message: String) {
        // The raw string (an error text from RongManager) goes straight to the dispatcher, skipping MessageRouter.
        IMManager.dispatcher.onError(message)
    }

    override fun onReceived(message: Message?, left: Int): Boolean {
        IMManager.logger.info("RongIMManager onReceived ${(message?.content as? TextMessage)?.content}")
        (message?.content as? TextMessage)?.content?.let {
            MessageRouter.route(it, IMManager.dispatcher)
        }
        return false
    }
}
