package com.velmenia.live.business.live.im.listeners

import com.velmenia.live.data.been.IMTransInfo
import app.live.DebugLogger
import app.live.ImTransListener

/**
 * Implements the same ImTransListener interface it forwards to, so one instance can sit between
 * the event source and any number of listeners. Every callback logs the event, then calls the
 * matching method on each registered listener with the same argument, unchanged. Registering a
 * dispatcher with itself would make each callback call itself again without end.
 */
class IMMessageDispatcher : ImTransListener {
    /**
     * Built on first use, so no logger exists until the first event arrives. The class is final,
     * so javaClass.simpleName always gives "IMMessageDispatcher" as the tag.
     */
    val logger by lazy { DebugLogger(javaClass.simpleName) }

    // Each event is forwarded to a snapshot of the registered listeners.
    private val listeners = mutableListOf<ImTransListener>()

    /**
     * Duplicates are ignored by equality, so each listener gets each event once. For example,
     * adding listener A twice leaves one entry, and a later onChat reaches A a single time. New
     * listeners go to the end of the list, so calls follow registration order.
     */
    fun addListener(listener: ImTransListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removes only the first entry equal to the listener, and does nothing if it is absent.
     * Because addListener blocks duplicates, that first entry is the only one.
     */
    fun removeListener(listener: ImTransListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Every forwarding method follows this pattern. The event is logged first, using data's
     * toString. The loop then runs over a copy made by toList(). Without the copy, a listener that
     * adds or removes a listener during the loop would change the list being iterated, and the
     * iterator would throw ConcurrentModificationException. With the copy, such a change takes
     * effect from the next event. No exception is caught, so a listener that throws stops this
     * event from reaching the listeners after it.
     */
    override fun onSetAdmin(data: IMTransInfo) {
        logger.info("onSetAdmin $data")
        listeners.toList().forEach { it.onSetAdmin(data) }
    }

    override fun onCancelAdmin(data: IMTransInfo) {
        logger.info("onCancelAdmin $data")
        listeners.toList().forEach { it.onCancelAdmin(data) }
    }

    override fun onLinkBack(data: IMTransInfo) {
        logger.info("onLinkBack $data")
        listeners.toList().forEach { it.onLinkBack(data) }
    }

    override fun onRoleStateChanged(data: IMTransInfo) {
        logger.info("onRoleStateChanged $data")
        listeners.toList().forEach { it.onRoleStateChanged(data) }
    }

    /**
     * The payload here is a plain message String, not an IMTransInfo, and it is logged and passed
     * on as is.
     */
    override fun onError(msg: String) {
        logger.info("onError $msg")
        listeners.toList().forEach { it.onError(msg) }
    }

    override fun onUserUpgrade(data: IMTransInfo) {
        logger.info("onUserUpgrade $data")
        listeners.toList().forEach { it.onUserUpgrade(data) }
    }

    override fun onLinkPause(data: IMTransInfo) {
        logger.info("onLinkPause $data")
        listeners.toList().forEach { it.onLinkPause(data) }
    }

    override fun onEnterRoom(data: IMTransInfo) {
        logger.info("onEnterRoom $data")
        listeners.toList().forEach { it.onEnterRoom(data) }
    }

    override fun onExitRoom(data: IMTransInfo) {
        logger.info("onExitRoom $data")
        listeners.toList().forEach { it.onExitRoom(data) }
    }

    override fun onKickOutRoom(data: IMTransInfo) {
        logger.info("onKickOutRoom $data")
        listeners.toList().forEach { it.onKickOutRoom(data) }
    }

    override fun onChat(data: IMTransInfo) {
        logger.info("onChat $data")
        listeners.toList().forEach { it.onChat(data) }
    }

    override fun onSendGift(data: IMTransInfo) {
        logger.info("onSendGift $data")
        listeners.toList().forEach { it.onSendGift(data) }
    }

    override fun onSendFollow(data: IMTransInfo) {
        logger.info("onSendFollow $data")
        listeners.toList().forEach { it.onSendFollow(data) }
    }

    override fun onLinkMicCancel(data: IMTransInfo) {
        logger.info("onLinkMicCancel $data")
        listeners.toList().forEach { it.onLinkMicCancel(data) }
    }

    override fun onLinkMicApply(data: IMTransInfo) {
        logger.info("onLinkMicApply $data")
        listeners.toList().forEach { it.onLinkMicApply(data) }
    }

    override fun onLinkMicKick(data: IMTransInfo) {
        logger.info("onLinkMicKick $data")
        listeners.toList().forEach { it.onLinkMicKick(data) }
    }

    override fun onAgreeLinkMic(data: IMTransInfo) {
        logger.info("onAgreeLinkMic $data")
        listeners.toList().forEach { it.onAgreeLinkMic(data) }
    }

    override fun onStopRoom(data: IMTransInfo) {
        logger.info("onStopRoom $data")
        listeners.toList().forEach { it.onStopRoom(data) }
    }

    override fun onSendDanMu(data: IMTransInfo) {
        logger.info("onSendDanMu $data")
        listeners.toList().forEach { it.onSendDanMu(data) }
    }

    override fun onShutup(data: IMTransInfo) {
        logger.info("onShutup $data")
        listeners.toList().forEach { it.onShutup(data) }
    }

    override fun onReceiveLuckBox(data: IMTransInfo) {
        logger.info("onReceiveLuckBox $data")
        listeners.toList().forEach { it.onReceiveLuckBox(data) }
    }

    override fun onForceUnderLive(data: IMTransInfo) {
        logger.info("onForceUnderLive $data")
        listeners.toList().forEach { it.onForceUnderLive(data) }
    }

    override fun onHostOpenBox(data: IMTransInfo) {
        logger.info("onHostOpenBox $data")
        listeners.toList().forEach { it.onHostOpenBox(data) }
    }

    /**
     * This event has no payload, so the log line holds only the event name. onHostLeave and
     * onHostComeBack below work the same way.
     */
    override fun onForceUnderLogin() {
        logger.info("onForceUnderLogin")
        listeners.toList().forEach { it.onForceUnderLogin() }
    }

    override fun onHostLeave() {
        logger.info("onHostLeave")
        listeners.toList().forEach { it.onHostLeave() }
    }

    override fun onHostComeBack() {
        logger.info("onHostComeBack")
        listeners.toList().forEach { it.onHostComeBack() }
    }

    override fun onVideoJoinRoom(data: IMTransInfo) {
        logger.info("onVideoJoinRoom $data")
        listeners.toList().forEach { it.onVideoJoinRoom(data) }
    }

    override fun onLight(data: IMTransInfo) {
        logger.info("onLight $data")
        listeners.toList().forEach { it.onLight(data) }
    }

    override fun onPKClose(data: IMTransInfo) {
        logger.info("onPKClose $data")
        listeners.toList().forEach { it.onPKClose(data) }
    }

    override fun onLuckyMessage(data: IMTransInfo) {
        logger.info("onLuckyMessage $data")
        listeners.toList().forEach { it.onLuckyMessage(data) }
    }

    override fun onGiftSent(data: IMTransInfo) {
        logger.info("onGiftSent $data")
        listeners.toList().forEach { it.onGiftSent(data) }
    }

    override fun onVipCharge(data: IMTransInfo) {
        logger.info("onVipCharge $data")
        listeners.toList().forEach { it.onVipCharge(data) }
    }

    override fun onVoiceJoinRoom(data: IMTransInfo) {
        logger.info("onVoiceJoinRoom $data")
        listeners.toList().forEach { it.onVoiceJoinRoom(data) }
    }

    override fun onPKGift(data: IMTransInfo) {
        logger.info("onPKGift $data")
        listeners.toList().forEach { it.onPKGift(data) }
    }

    override fun onVipBuy(data: IMTransInfo) {
        logger.info("onVipBuy $data")
        listeners.toList().forEach { it.onVipBuy(data) }
    }

    /**
     * This method and the next two log under the text "onSendDanMu". In the log they look the same
     * as each other and as onSendDanMu, even though each calls its own listener method.
     */
    override fun onSendDanMuFirst(data: IMTransInfo) {
        logger.info("onSendDanMu $data")
        listeners.toList().forEach { it.onSendDanMuFirst(data) }
    }

    override fun onSendDanMuSecond(data: IMTransInfo) {
        logger.info("onSendDanMu $data")
        listeners.toList().forEach { it.onSendDanMuSecond(data) }
    }

    override fun onSendDanMuThird(data: IMTransInfo) {
        logger.info("onSendDanMu $data")
        listeners.toList().forEach { it.onSendDanMuThird(data) }
    }

    /**
     * Forwarding works the same as in every other callback. The listener list is copied, then each
     * listener is called in the order it was added.
     */
    override fun onWholeChannelMessage(data: IMTransInfo) {
        logger.info("onWholeChannelMessage $data")
        listeners.toList().forEach { it.onWholeChannelMessage(data) }
    }

    override fun onHostTaskExp(data: IMTransInfo) {
        logger.info("onHostTaskExp $data")
        listeners.toList().forEach { it.onHostTaskExp(data) }
    }

    override fun onReceiveSuperLuckBox(data: IMTransInfo) {
        logger.info("onReceiveSuperLuckBox $data")
        listeners.toList().forEach { it.onReceiveSuperLuckBox(data) }
    }

    override fun onHostMissionBroadcast(data: IMTransInfo) {
        logger.info("onHostMissionBroadcast $data")
        listeners.toList().forEach { it.onHostMissionBroadcast(data) }
    }

    override fun onFansSendDanMu(data: IMTransInfo) {
        logger.info("onFansSendDanMu $data")
        listeners.toList().forEach { it.onFansSendDanMu(data) }
    }

    override fun onEnterFansClub(data: IMTransInfo) {
        logger.info("onEnterFansClub $data")
        listeners.toList().forEach { it.onEnterFansClub(data) }
    }

    override fun onSeatChanged(data: IMTransInfo) {
        logger.info("onSeatChanged $data")
        listeners.toList().forEach { it.onSeatChanged(data) }
    }

    /**
     * This is the last forwarding method. Any new ImTransListener method needs an override here in
     * the same shape: log, copy, then forward. A listener registered only through this dispatcher
     * receives nothing for an event this class does not pass on.
     */
    override fun onGoldBalanceChanged(data: IMTransInfo) {
        logger.info("onGoldBalanceChanged $data")
        listeners.toList().forEach { it.onGoldBalanceChanged(data) }
    }
}
