/*
 * Acts as a single front for room messaging over two IM SDKs, RongManager and AppRtmManager.
 * initialize attaches one listener to each SDK, and incoming text from both reaches the shared
 * dispatcher and the ImTransListeners added here; release tears both SDKs down. Each outgoing kind
 * is built by IMMessageFactory and goes only through the SDKs whose AppConfig method string
 * contains that kind's marker. So one message may go out through neither SDK, one or both, while
 * joining and leaving channels always go through both.
 */
package com.velmenia.live.business.live.im.core

import com.velmenia.live.business.live.base.AppRtmManager
import com.velmenia.live.business.live.base.RongManager
import com.velmenia.live.business.live.im.listeners.IMMessageDispatcher
import com.velmenia.live.data.been.IMUserInfo
import com.velmenia.live.data.been.JoinRoomBean
import app.live.AppConfig
import app.live.IMMessageFactory
import app.live.ImTransListener
import app.live.DebugLogger
object IMManager {
    val logger: DebugLogger by lazy { DebugLogger("IMManager") }
    /**
     * The dispatcher is created on first use and is the one instance that both incoming listeners
     * route into and that addListener and removeListener change.
     */
    val dispatcher: IMMessageDispatcher by lazy { IMMessageDispatcher() }

    fun addListener(listener: ImTransListener) {
        dispatcher.addListener(listener)
    }

    fun removeListener(listener: ImTransListener) {
        dispatcher.removeListener(listener)
    }

    /**
     * Each call creates fresh listener objects for both SDKs. The config strings are only logged
     * here, and every send reads them again at call time.
     */
    fun initialize() {
        logger.info("initialize")
        val rongImMethod = AppConfig.getInstance().imSdkRongMethod
        logger.info("initialize rong $rongImMethod")
        val agoraImMethod = AppConfig.getInstance().imSdkAgoraMethod
        logger.info("initialize agora $agoraImMethod")
        AppRtmManager.addChannelMessageListener(RtmMessageListener())

        RongManager.addReceiveListener(RongMessageListener())
    }

    fun release() {
        logger.info("release")
        RongManager.release()
        AppRtmManager.release()
    }

    fun sendMessage(roomNo: Int, data: String, identity: Int, color: String? = null) {
        val rong = AppConfig.getInstance().imSdkRongMethod
        val agora = AppConfig.getInstance().imSdkAgoraMethod

        // Example: with a Rong value of _sendMessage__onEnterRoom_ and an Agora value of
        // _onEnterRoom_, chat text goes only through Rong, while enter-room notices go through
        // both. Each SDK gets its own built message instance.
        if (rong.contains("_sendMessage_")) {
            val baseMessage = IMMessageFactory.buildTextMessage(roomNo, data, identity, color)
            RongManager.sendChannelMessage(baseMessage)
        }
        if (agora.contains("_sendMessage_")) {
            val baseMessage = IMMessageFactory.buildTextMessage(roomNo, data, identity, color)
            AppRtmManager.sendChannelMessage(baseMessage)
        }
    }

    /**
     * Sends through Rong only, with no config check, via sendFakeChannelMessage (delivered to the
     * local listeners only) rather than sendChannelMessage.
     */
    fun sendRongMessage(roomNo: Int, data: IMUserInfo) {
        RongManager.sendFakeChannelMessage(IMMessageFactory.buildUserMessage(roomNo, data))
    }

    fun sendUserInfo(roomNo: Int, data: IMUserInfo) {
        val rong = AppConfig.getInstance().imSdkRongMethod
        val agora = AppConfig.getInstance().imSdkAgoraMethod
        // User info is gated by the _onLight_ marker instead of _sendMessage_, so chat and
        // user-info delivery can be routed differently.
        if (rong.contains("_onLight_")) {
            RongManager.sendChannelMessage(IMMessageFactory.buildUserMessage(roomNo, data))
        }

        if (agora.contains("_onLight_")) {
            AppRtmManager.sendChannelMessage(IMMessageFactory.buildUserMessage(roomNo, data))
        }
    }

    fun notifyEnterRoom(roomNo: Int, mounts: JoinRoomBean.MountsDtoBean?) {
        val rong = AppConfig.getInstance().imSdkRongMethod
        val agora = AppConfig.getInstance().imSdkAgoraMethod

        if (rong.contains("_onEnterRoom_")) {
            val baseMessage = IMMessageFactory.buildEnterRoomMessage(roomNo, mounts)
            RongManager.sendChannelMessage(baseMessage)
        }

        if (agora.contains("_onEnterRoom_")) {
            val baseMessage = IMMessageFactory.buildEnterRoomMessage(roomNo, mounts)
            AppRtmManager.sendChannelMessage(baseMessage)
        }
    }

    fun joinChannel(channel: String, selfRole: Int) {
        // Both SDKs join with no config check, Rong first, using its joinChannel2 entry point.
        RongManager.joinChannel2(channel, selfRole)
        AppRtmManager.joinChannel(channel, selfRole)
    }

    fun leaveChannel(channel: String) {
        RongManager.leaveChannel(channel)
        AppRtmManager.leaveChannel(channel)
    }

    fun sendEncrypted(roomNo: Int, aseSignature: String?, rsaSignature: String?) {
        val rong = AppConfig.getInstance().imSdkRongMethod
        val agora = AppConfig.getInstance().imSdkAgoraMethod

        // When buildCachedMessage returns null, nothing is sent through that SDK and no error is
        // raised. The message is built again for Agora below, so each SDK's check stands on its
        // own.
        if (rong.contains("_encrypted_")) {
            val baseMessage = IMMessageFactory.buildCachedMessage(roomNo, aseSignature, rsaSignature)

            baseMessage?.let {
                RongManager.sendChannelMessage(it)
            }
        }

        if (agora.contains("_encrypted_")) {
            val baseMessage = IMMessageFactory.buildCachedMessage(roomNo, aseSignature, rsaSignature)

            baseMessage?.let {
                AppRtmManager.sendChannelMessage(it)
            }
        }
    }
}
