/*
 * Gives every ImTransListener callback here an empty body, so an event that a subclass does not
 * override is silently ignored. Most callbacks receive an IMTransInfo. onError gets only a message
 * string, and onForceUnderLogin, onHostLeave and onHostComeBack take no argument at all.
 */
package app.live

import com.velmenia.live.data.been.IMTransInfo

/**
 * No-op implementation of [ImTransListener]; subclasses override only the callbacks they need.
 */
open class ImTransAdapter : ImTransListener {
    override fun onSetAdmin(data: IMTransInfo) {
    }

    override fun onCancelAdmin(data: IMTransInfo) {
    }

    override fun onLinkBack(data: IMTransInfo) {
    }

    override fun onRoleStateChanged(data: IMTransInfo) {
    }

    /**
     * Errors arrive as plain text, so no IMTransInfo fields are available to a subclass here.
     */
    override fun onError(msg: String) {
    }

    override fun onUserUpgrade(data: IMTransInfo) {
    }

    override fun onLinkPause(data: IMTransInfo) {
    }

    override fun onEnterRoom(data: IMTransInfo) {
    }

    override fun onExitRoom(data: IMTransInfo) {
    }

    override fun onKickOutRoom(data: IMTransInfo) {
    }

    override fun onChat(data: IMTransInfo) {
    }

    override fun onSendGift(data: IMTransInfo) {
    }

    override fun onSendFollow(data: IMTransInfo) {
    }

    override fun onLinkMicCancel(data: IMTransInfo) {
    }

    override fun onLinkMicApply(data: IMTransInfo) {
    }

    override fun onLinkMicKick(data: IMTransInfo) {
    }

    override fun onAgreeLinkMic(data: IMTransInfo) {
    }

    override fun onStopRoom(data: IMTransInfo) {
    }

    override fun onSendDanMu(data: IMTransInfo) {
    }

    override fun onShutup(data: IMTransInfo) {
    }

    override fun onReceiveLuckBox(data: IMTransInfo) {
    }

    /**
     * Separate from onForceUnderLogin further down, which carries no IMTransInfo. Overriding one
     * does not handle the other.
     */
    override fun onForceUnderLive(data: IMTransInfo) {
    }

    override fun onHostOpenBox(data: IMTransInfo) {
    }

    /**
     * One of the three callbacks without a payload, so a subclass has no room or user data to read
     * here.
     */
    override fun onForceUnderLogin() {
    }

    override fun onHostLeave() {
    }

    override fun onHostComeBack() {
    }

    override fun onVideoJoinRoom(data: IMTransInfo) {
    }

    override fun onLight(data: IMTransInfo) {
    }

    override fun onPKClose(data: IMTransInfo) {
    }

    override fun onLuckyMessage(data: IMTransInfo) {
    }

    override fun onGiftSent(data: IMTransInfo) {
    }

    override fun onVipCharge(data: IMTransInfo) {
    }

    override fun onVoiceJoinRoom(data: IMTransInfo) {
    }

    override fun onPKGift(data: IMTransInfo) {
    }

    override fun onVipBuy(data: IMTransInfo) {
    }

    /**
     * The three numbered DanMu callbacks are independent of onSendDanMu. A subclass that overrides
     * only onSendDanMu still ignores these.
     */
    override fun onSendDanMuFirst(data: IMTransInfo) {
    }

    override fun onSendDanMuSecond(data: IMTransInfo) {
    }

    override fun onSendDanMuThird(data: IMTransInfo) {
    }

    override fun onWholeChannelMessage(data: IMTransInfo) {
    }

    override fun onHostTaskExp(data: IMTransInfo) {
    }

    override fun onReceiveSuperLuckBox(data: IMTransInfo) {
    }

    override fun onHostMissionBroadcast(data: IMTransInfo) {
    }
}
