package app.live

import com.velmenia.live.data.been.IMTransInfo

/**
 * Room IM events. Each callback is named after the "method" field of the message that carries it
 * (MessageRouter routes by that name; a plain chat message, method "sendMessage", arrives as
 * onChat). Every callback has an empty default body, so a listener overrides only what it needs.
 */
interface ImTransListener {
    fun onSetAdmin(data: IMTransInfo) {}
    fun onCancelAdmin(data: IMTransInfo) {}
    fun onLinkBack(data: IMTransInfo) {}
    fun onRoleStateChanged(data: IMTransInfo) {}
    fun onError(msg: String) {}
    fun onUserUpgrade(data: IMTransInfo) {}
    fun onLinkPause(data: IMTransInfo) {}
    fun onEnterRoom(data: IMTransInfo) {}
    fun onExitRoom(data: IMTransInfo) {}
    fun onKickOutRoom(data: IMTransInfo) {}
    fun onChat(data: IMTransInfo) {}
    fun onSendGift(data: IMTransInfo) {}
    fun onSendFollow(data: IMTransInfo) {}
    fun onLinkMicCancel(data: IMTransInfo) {}
    fun onLinkMicApply(data: IMTransInfo) {}
    fun onLinkMicKick(data: IMTransInfo) {}
    fun onAgreeLinkMic(data: IMTransInfo) {}
    fun onStopRoom(data: IMTransInfo) {}
    fun onSendDanMu(data: IMTransInfo) {}
    fun onShutup(data: IMTransInfo) {}
    fun onReceiveLuckBox(data: IMTransInfo) {}
    fun onForceUnderLive(data: IMTransInfo) {}
    fun onHostOpenBox(data: IMTransInfo) {}
    fun onForceUnderLogin() {}
    fun onHostLeave() {}
    fun onHostComeBack() {}
    fun onVideoJoinRoom(data: IMTransInfo) {}
    fun onLight(data: IMTransInfo) {}
    fun onPKClose(data: IMTransInfo) {}
    fun onLuckyMessage(data: IMTransInfo) {}
    fun onGiftSent(data: IMTransInfo) {}
    fun onVipCharge(data: IMTransInfo) {}
    fun onVoiceJoinRoom(data: IMTransInfo) {}
    fun onPKGift(data: IMTransInfo) {}
    fun onVipBuy(data: IMTransInfo) {}
    fun onSendDanMuFirst(data: IMTransInfo) {}
    fun onSendDanMuSecond(data: IMTransInfo) {}
    fun onSendDanMuThird(data: IMTransInfo) {}
    fun onWholeChannelMessage(data: IMTransInfo) {}
    fun onHostTaskExp(data: IMTransInfo) {}
    fun onReceiveSuperLuckBox(data: IMTransInfo) {}
    fun onHostMissionBroadcast(data: IMTransInfo) {}
    fun onFansSendDanMu(data: IMTransInfo) {}
    fun onEnterFansClub(data: IMTransInfo) {}
    fun onSeatChanged(data: IMTransInfo) {}
    fun onGoldBalanceChanged(data: IMTransInfo) {}
}
