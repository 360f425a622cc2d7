/*
 * Parsing, unwrapping and dispatch all happen inside one call to route, so the listener is called
 * synchronously on the thread that called route. Decrypted text goes back through route from the
 * top, so it is parsed again and can itself be another encrypted wrapper.
 */
package app.live

import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.TIMMessageBean

/**
 * Turns the text of one received IM message (a TIMMessageBean in JSON) into the listener
 * callback its "method" names. An "encrypted" message is first opened with EncryptedMessageCodec
 * and its content routed the same way. Text that is not such a message, or names no known method,
 * is dropped.
 */
object MessageRouter {

    /**
     * Lets Java callers write MessageRouter.route(...) without going through the object instance.
     */
    @JvmStatic
    fun route(message: String, listener: ImTransListener) {
        // A parse that throws and a parse that yields null both end in return, so the listener
        // hears nothing for text that is not a bean.
        val bean = try {
            fromJson2(message, TIMMessageBean::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        if (bean.method == "encrypted") {
            // The whole raw message is handed to decrypt, not bean.data. When decrypt gives null
            // the message is dropped without any callback.
            EncryptedMessageCodec.decrypt(message)?.let { route(it, listener) }
            return
        }
        // A message without a data object gets an empty IMTransInfo, so the callbacks that take
        // data are never given null from here.
        val data = bean.data ?: IMTransInfo()
        // Matching is exact and case-sensitive, and there is no else branch, so an unknown method
        // is ignored. Both "sendMessage" and "onChat" reach onChat. onForceUnderLogin, onHostLeave
        // and onHostComeBack are called without data.
        when (bean.method) {
            "sendMessage" -> listener.onChat(data)
            "onSetAdmin" -> listener.onSetAdmin(data)
            "onCancelAdmin" -> listener.onCancelAdmin(data)
            "onLinkBack" -> listener.onLinkBack(data)
            "onRoleStateChanged" -> listener.onRoleStateChanged(data)
            "onUserUpgrade" -> listener.onUserUpgrade(data)
            "onLinkPause" -> listener.onLinkPause(data)
            "onEnterRoom" -> listener.onEnterRoom(data)
            "onExitRoom" -> listener.onExitRoom(data)
            "onKickOutRoom" -> listener.onKickOutRoom(data)
            "onChat" -> listener.onChat(data)
            "onSendGift" -> listener.onSendGift(data)
            "onSendFollow" -> listener.onSendFollow(data)
            "onLinkMicCancel" -> listener.onLinkMicCancel(data)
            "onLinkMicApply" -> listener.onLinkMicApply(data)
            "onLinkMicKick" -> listener.onLinkMicKick(data)
            "onAgreeLinkMic" -> listener.onAgreeLinkMic(data)
            "onStopRoom" -> listener.onStopRoom(data)
            "onSendDanMu" -> listener.onSendDanMu(data)
            "onShutup" -> listener.onShutup(data)
            "onReceiveLuckBox" -> listener.onReceiveLuckBox(data)
            "onForceUnderLive" -> listener.onForceUnderLive(data)
            "onHostOpenBox" -> listener.onHostOpenBox(data)
            "onForceUnderLogin" -> listener.onForceUnderLogin()
            "onHostLeave" -> listener.onHostLeave()
            "onHostComeBack" -> listener.onHostComeBack()
            "onVideoJoinRoom" -> listener.onVideoJoinRoom(data)
            "onLight" -> listener.onLight(data)
            "onPKClose" -> listener.onPKClose(data)
            "onLuckyMessage" -> listener.onLuckyMessage(data)
            "onGiftSent" -> listener.onGiftSent(data)
            "onVipCharge" -> listener.onVipCharge(data)
            "onVoiceJoinRoom" -> listener.onVoiceJoinRoom(data)
            "onPKGift" -> listener.onPKGift(data)
            "onVipBuy" -> listener.onVipBuy(data)
            "onSendDanMuFirst" -> listener.onSendDanMuFirst(data)
            "onSendDanMuSecond" -> listener.onSendDanMuSecond(data)
            "onSendDanMuThird" -> listener.onSendDanMuThird(data)
            "onWholeChannelMessage" -> listener.onWholeChannelMessage(data)
            "onHostTaskExp" -> listener.onHostTaskExp(data)
            "onReceiveSuperLuckBox" -> listener.onReceiveSuperLuckBox(data)
            "onHostMissionBroadcast" -> listener.onHostMissionBroadcast(data)
            "onFansSendDanMu" -> listener.onFansSendDanMu(data)
            "onEnterFansClub" -> listener.onEnterFansClub(data)
            "onSeatChanged" -> listener.onSeatChanged(data)
            "onGoldBalanceChanged" -> listener.onGoldBalanceChanged(data)
        }
    }
}
