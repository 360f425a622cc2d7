/*
 * Relays RTM channel events to every registered RtmChannelListener in the order they were added,
 * logging each one first. These events are attribute updates, member count changes, joins, leaves
 * and channel messages. The class is open. Listeners can only be dropped all together through
 * clearListeners, because there is no single-listener removal.
 */
package com.velmenia.live.business.live.base

import io.agora.rtm.RtmChannelListener
import app.live.DebugLogger
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmMessage

open class RtmClientChannelMessageDispatcher : RtmChannelListener {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    private val listeners = ArrayList<RtmChannelListener>()

    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {
        logger.v("onAttributesUpdated $attributes")
        listeners.forEach {
            it.onAttributesUpdated(attributes)
        }
    }

    override fun onMemberCountUpdated(memberCount: Int) {
        logger.v("onMemberCountUpdated $memberCount")
        listeners.forEach {
            it.onMemberCountUpdated(memberCount)
        }
    }

    override fun onMemberJoined(member: RtmChannelMember?) {
        // The ?. calls let a null member be logged as null instead of throwing; the member is
        // still forwarded as null.
        logger.v("onMemberJoined member [${member?.channelId}] memberId [${member?.userId}] ")
        listeners.forEach {
            it.onMemberJoined(member)
        }
    }

    override fun onMemberLeft(member: RtmChannelMember?) {
        logger.v("onMemberLeft member [${member?.channelId}] memberId [${member?.userId}] ")
        listeners.forEach {
            it.onMemberLeft(member)
        }
    }

    override fun onMessageReceived(message: RtmMessage?, member: RtmChannelMember?) {
        logger.v("onMessageReceived from channelId [${member?.channelId}] memberId [${member?.userId}] message ${message?.text}")
        listeners.forEach {
            it.onMessageReceived(
                message,
                member
            )
        }
    }

    /**
     * A listener equal to one already present is ignored, so each listener gets each event once.
     */
    fun addListener(listener: RtmChannelListener) {
        if (listener !in listeners) {
            listeners.add(listener)
        }
    }

    /**
     * Empties the list in one step; events arriving afterwards are only logged until listeners are
     * added again.
     */
    fun clearListeners() {
        listeners.clear()
    }
}
