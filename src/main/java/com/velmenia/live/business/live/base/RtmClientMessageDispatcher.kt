/*
 * Forwards RTM client events to each registered RtmClientListener in registration order, after
 * logging them. These are connection state changes, peer messages, peer online status and token
 * expiry. addListener ignores a listener already present and removeListener drops one, so the list
 * holds each listener at most once.
 */
package com.velmenia.live.business.live.base

import app.live.DebugLogger
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage

class RtmClientMessageDispatcher : RtmClientListener {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    private val listeners: MutableList<RtmClientListener> = ArrayList()

    fun addListener(listener: RtmClientListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: RtmClientListener) {
        listeners.remove(listener)
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        // state and reason are logged under the labels p0 and p1 and passed on as raw ints.
        logger.v("onConnectionStateChanged p0 $state p1 $reason")
        listeners.forEach { it.onConnectionStateChanged(state, reason) }
    }

    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
        logger.v("onMessageReceived peerId $peerId $message")
        listeners.forEach { it.onMessageReceived(message, peerId) }
    }

    override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
        // Only the event name is logged; the status map, possibly null, goes to listeners
        // untouched.
        logger.v("onPeersOnlineStatusChanged")
        listeners.forEach { it.onPeersOnlineStatusChanged(peersStatus) }
    }

    override fun onTokenExpired() {
        logger.v("onTokenExpired")
        listeners.forEach { it.onTokenExpired() }
    }
}
