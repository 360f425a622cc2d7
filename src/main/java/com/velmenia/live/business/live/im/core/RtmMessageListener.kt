/*
 * Receives Agora RTM channel messages and logs the sender and text. Any non-null text goes to
 * MessageRouter for delivery through IMManager's shared dispatcher, the same path Rong text
 * messages take.
 */
package com.velmenia.live.business.live.im.core

import app.live.MessageRouter
import app.live.RtmChannelAdapter
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

class RtmMessageListener : RtmChannelAdapter() {

    override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
        IMManager.logger.info("AppRtmManager onReceived [from:${member?.userId}] ${message?.text}")
        message?.text?.let {
            MessageRouter.route(it, IMManager.dispatcher)
        }
    }
}
