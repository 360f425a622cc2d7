/*
 * Manages one RTM client for live rooms: it logs in with a cached or freshly fetched token, joins
 * and leaves channels, and sends channel messages. The connection state reported to the client
 * listener gates every join and send through assertState, which starts a login and aborts the call
 * unless the state is 3. Channels live in the channels map, keyed by name, and callbacks that
 * change it switch to the UI thread first. Failures are sorted by error code into retries, a new
 * login, a rejoin or treating the call as done, and messages that are sent are echoed to local
 * channel listeners.
 */
package com.velmenia.live.business.live.base

import app.live.AppConfig
import app.live.AgoraLocalIdProvider
import app.live.ApiResultDataMapper
import app.live.DebugLogger
import app.live.LiveRoomJoinedEvent
import io.agora.rtm.RtmChannelListener
import app.live.RtmEventAdapter
import app.live.SdkLogReporter
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.core.utils.decryptAsync
import app.live.ApiManager
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postDelayEvent
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.TIMMessageBean
import com.velmenia.live.data.been.live.SDKToken
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

object AppRtmManager {

    private val logger by lazy {
        DebugLogger("RtmIMManager")
    }

    /**
     * Gates login and logout2 only, and is true just when the configured imSdk value is "0" or
     * "2".
     */
    private val init by lazy {
        AppConfig.getInstance().imSdk == "0" ||
                AppConfig.getInstance().imSdk == "2"
    }

    /**
     * Gates the channel operations, separately from init, so login can run while joins and sends
     * stay off, and the other way round.
     */
    private val enable by lazy {
        AppConfig.getInstance().imSdkClient
                .contains("_agora_")
    }

    private val dispatcher by lazy {
        RtmClientMessageDispatcher()
    }

    private val channelDispatcher by lazy {
        RtmClientChannelMessageDispatcher()
    }

    /**
     * Created on first use and wired to dispatcher, so connection changes and token expiry reach
     * the listener registered in the init block.
     */
    private val client by lazy {
        RtmClient.createInstance(
            getAppContext(),
            AgoraLocalIdProvider.localId,
            dispatcher
        )
    }

    private val stateFeedback by lazy {
        AppConfig.getInstance().isRoomRtcConnectionStateFeedback
    }

    /**
     * Holds either the running token subscriber or the pending retry timer, so a new request can
     * dispose the previous one.
     */
    private var tokenRequest: Disposable? = null

    /**
     * An entry is stored before the join result arrives, so containsKey means a join was
     * attempted, not that it succeeded.
     */
    private val channels = LinkedHashMap<String, RtmChannel>()

    /**
     * Last connection state from the client callback; it starts at 1, and only 3 lets joins and
     * sends go ahead.
     */
    private var state = 1

    init {
        dispatcher.addListener(object : RtmEventAdapter() {
            override fun onConnectionStateChanged(connectionState: Int, reason: Int) {
                state = connectionState
                logger.info("onConnectionStateChanged $connectionState $reason")
                if (stateFeedback) {
                    SdkLogReporter.log("onConnectionStateChanged $connectionState $reason")
                }
            }

            // Clearing the cached token first is needed, or requireRtmToken would return the
            // expired token to the login.
            override fun onTokenExpired() {
                savePreference("token", "", "appRtm")
                login()
            }
        })
    }

    fun release() {
        logger.info("release $channels")
        channelDispatcher.clearListeners()
        // Iterates over a snapshot, because leaveChannel callbacks remove entries from channels
        // later on the UI thread.
        channels.toList().forEach {
            leaveChannel(it.first)
        }
    }

    fun login() {
        logger.info("login $init")
        if (!init) {
            return
        }
        // The token passed in is null when channel tokens are turned off in the config.
        requireRtmToken {
            val userId = getSelfId().toString()
            client.login(it, userId, LoginCallback(userId))
        }
    }

    @Suppress("unused")
    fun logout2() {
        logger.info("logout $init")
        if (!init) {
            return
        }
        savePreference("token", "", "appRtm")
        val userId = getSelfId().toString()
        client.logout(LogoutCallback(userId))
    }

    fun addChannelMessageListener(listener: RtmChannelListener) {
        channelDispatcher.addListener(listener)
    }

    fun joinChannel(
        channel: String,
        selfRole: Int,
        retry: Int = 0
    ) {
        logger.info("joinChannel $channel $enable [${channels.containsKey(channel)}][$state]")
        if (!enable) {
            return
        }
        // A repeated join for a name already in the map is ignored, even if the earlier join has
        // not finished.
        if (channels.containsKey(channel)) {
            return
        }
        // When the client is not in state 3, the join is dropped rather than queued, and
        // assertState has already started a login, so the caller must join again later.
        if (assertState()) {
            return
        }

        val rtmChannel = client.createChannel(channel, channelDispatcher)
        channels[channel] = rtmChannel
        if (stateFeedback) {
            SdkLogReporter.log("rtmChannel.join")
        }
        rtmChannel.join(JoinChannelCallback(channel, selfRole, retry))
    }

    private class JoinChannelCallback(
        private val channel: String,
        private val selfRole: Int,
        private val retry: Int
    ) : ResultCallback<Void> {

        override fun onSuccess(result: Void?) {
            if (stateFeedback) {
                SdkLogReporter.log("rtmChannel.join onSuccess")
            }
            logger.info("joinChannel $channel onSuccess")
            // The joined event is posted with a 300 ms delay.
            postDelayEvent(LiveRoomJoinedEvent(channel), 300L)
        }

        override fun onFailure(info: ErrorInfo?) {
            if (stateFeedback) {
                SdkLogReporter.log("rtmChannel.join onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
            }
            logger.info("joinChannel $channel onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
            when {
                // Error 102 leads to a new login through internalRejoinChannelAfterLogin, whose
                // success calls joinChannel.
                info?.errorCode == 102 -> {
                    AppRtmManager.internalRejoinChannelAfterLogin(channel, selfRole)
                }
                // Codes 2 and 6 run the success path, so the joined event is still posted.
                info?.errorCode == 2 ||
                        info?.errorCode == 6 -> {
                    onSuccess(null)
                }
                // On code 4 the stale entry must be removed and released first, or the containsKey
                // guard in joinChannel would return at once. Each timeout adds one to retry, which
                // only appears in the log.
                info?.errorCode == 4 -> {
                    SdkLogReporter.log("JOIN_CHANNEL_TIMEOUT $retry $channel")
                    runOnUiThread {
                        AppRtmManager.channels.remove(channel)?.release()
                        AppRtmManager.joinChannel(channel, selfRole, retry + 1)
                    }
                }
            }
        }
    }

    /**
     * The entry leaves the map only after a successful leave or error 2 or 3; any other failure
     * keeps it.
     */
    fun leaveChannel(channel: String) {
        logger.info("leaveChannel $channel $enable ${channels[channel]}")
        if (!enable) {
            return
        }
        channels[channel]?.let {
            it.leave(object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    logger.info("leaveChannel $channel onSuccess")
                    runOnUiThread {
                        channels[channel]?.release()
                        channels.remove(channel)
                    }
                }

                override fun onFailure(info: ErrorInfo?) {
                    logger.info("leaveChannel $channel onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
                    if (info?.errorCode == 2 ||
                        info?.errorCode == 3
                    ) {
                        onSuccess(null)
                    }
                }
            })
        }
    }

    fun sendChannelMessage(
        data: TIMMessageBean,
        resend: Boolean = true
    ) {
        val channel = data.channel
        if (channel.isNullOrEmpty()) {
            return
        }
        channels[channel]?.let {
            logger.info("sendChannelMessage $channel $enable [$state] $data")
            if (!enable) {
                return
            }
            if (assertState()) {
                return
            }
            if (stateFeedback) {
                SdkLogReporter.log("rtmChannel.sendMessage")
            }

            val message = client.createMessage()
            message.text = toJson2(data)

            // A message flagged sensi is never sent. It is only delivered to local listeners as if
            // it had been received.
            if (data.data?.sensi == true) {
                logger.info("sendChannelMessage fake local sensitive message")
                handleChannelIMMessage(message, channel)
                return
            }
            it.sendMessage(message, object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    logger.info("sendChannelMessage onSuccess $channel")
                    if (stateFeedback) {
                        SdkLogReporter.log("rtmChannel.sendMessage onSuccess")
                    }
                    // Echoes the sent message to local listeners, so the sender's own UI sees it
                    // through the same path as incoming messages.
                    handleChannelIMMessage(message, channel)
                }

                override fun onFailure(info: ErrorInfo?) {
                    if (stateFeedback) {
                        SdkLogReporter.log("rtmChannel.sendMessage onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
                    }
                    logger.info("sendChannelMessage onFailure $channel errorInfo[${info?.errorCode}][${info?.errorDescription}]")
                    // On code 1 the channel is joined again and the message is resent once with
                    // resend false, so a second failure of this kind does not loop.
                    if (info?.errorCode == 1) {
                        if (resend) {
                            runOnUiThread {
                                internalResendMessageAfterJoinChannel(data)
                            }
                        }
                    } else if (info?.errorCode == 2) {
                        SdkLogReporter.log("CHANNEL_MESSAGE_ERR_TIMEOUT $channel")
                    }
                }
            })
        }
    }

    /**
     * Logs in again with a token from requireRtmToken, then calls joinChannel on the UI thread.
     */
    fun internalRejoinChannelAfterLogin(channel: String, selfRole: Int) {
        logger.info("login")
        requireRtmToken {
            val userId = getSelfId().toString()
            client.login(it, userId, object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    logger.info("login $userId onSuccess")
                    runOnUiThread {
                        joinChannel(channel, selfRole)
                    }
                }

                override fun onFailure(info: ErrorInfo?) {
                    logger.info("login $userId onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
                    // Code 5 is only logged. Code 6 clears the cached token and repeats the whole
                    // login, which fetches a new token.
                    if (info?.errorCode == 5) {
                        SdkLogReporter.log("rtm login for RejoinChannel LOGIN_ERR_INVALID_TOKEN")
                    } else if (info?.errorCode == 6) {
                        savePreference("token", "", "appRtm")
                        internalRejoinChannelAfterLogin(channel, selfRole)
                    }
                }
            })
        }
    }

    fun internalResendMessageAfterJoinChannel(
        bean: TIMMessageBean
    ) {
        val channel = bean.channel
        if (channel.isNullOrEmpty()) {
            return
        }
        channels[channel]?.let {
            logger.info("joinChannel $channel [${channels.containsKey(channel)}][$state]")
            if (assertState()) {
                return
            }

            it.join(object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    logger.info("joinChannel $channel onSuccess")
                    runOnUiThread {
                        sendChannelMessage(bean, false)
                    }
                }

                override fun onFailure(info: ErrorInfo?) {
                    logger.info("joinChannel $channel onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
                }
            })
        }

    }

    /**
     * The sender is reported as a ChannelMemberInfo for this channel whose user id is the local
     * user.
     */
    fun handleChannelIMMessage(message: RtmMessage, channel: String) {
        runOnIO {
            channelDispatcher.onMessageReceived(message, createChannelMember(channel))
        }
    }

    /**
     * Returns true when the client is not ready. As a side effect it starts login, so callers
     * should just return.
     */
    fun assertState(): Boolean {
        val ret = state != 3
        logger.info("assertState $ret")
        if (ret) {
            login()
        }
        return ret
    }

    private fun requireRtmToken(
        retry: Int = 0,
        callback: (String?) -> Unit
    ) {
        val useToken = AppConfig.getInstance().isChannelTokenEnabled
        logger.info("requireRtmToken retry $retry useToken $useToken")
        if (!useToken) {
            savePreference("token", "", "appRtm")
            logger.info("requireRtmToken callback null")
            callback(null)
            return
        }
        val preToken = getPreferenceString("token", "appRtm")
        if (preToken.isNullOrEmpty().not()) {
            logger.info("requireRtmToken callback lastToken")
            callback(preToken)
            return
        }
        // Cancels any earlier fetch or pending retry, so only the latest callback can fire from a
        // fresh request.
        tokenRequest?.dispose()
        logger.info("requireRtmToken request token")
        val tokenObservable = ApiManager.getInstance().apiService.getRtm()
            .map(ApiResultDataMapper<SDKToken>())
            .subscribeOnIO().observeOnMain()
        val tokenObserver = object : SimpleSubscriber<SDKToken>() {
            override fun onNext(t: SDKToken) {
                logger.info("requireRtmToken request result $t")
                // If rtmToken or either signature is null, or decryption yields null, the callback
                // is never invoked. A decrypted token is cached before it is handed over.
                t.rtmToken?.let {
                    val aseSignature = it.aseSignature ?: return
                    val rsaSignature = it.rsaSignature ?: return
                    decryptAsync(aseSignature, rsaSignature) { token ->
                        if (token != null) {
                            logger.info("requireRtmToken callback token from service")
                            savePreference("token", token, "appRtm")
                            callback(token)
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                logger.info("requireRtmToken request result error retry $retry")
                // Retries after 2000 ms while retry is below 2. For example, failures at retry 0
                // and 1 schedule retries 1 and 2, and a failure at 2 stops, so at most three
                // requests are made.
                if (retry < 2) {
                    tokenRequest?.dispose()
                    tokenRequest = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                        .subscribeOnIO().observeOnMain()
                        .doOnNext {
                            requireRtmToken(retry + 1, callback)
                        }
                        .subscribe()

                }
            }
        }
        // Stored as tokenRequest so a later call can dispose this subscription.
        tokenRequest = tokenObserver
        tokenObservable.subscribe(tokenObserver)
    }

    private class LoginCallback(
        private val userId: String
    ) : ResultCallback<Void> {

        override fun onSuccess(result: Void?) {
            logger.info("login $userId onSuccess")
        }

        /**
         * Code 5 clears the cached token without retrying. Code 6 clears it and calls login again,
         * which fetches a new token.
         */
        override fun onFailure(info: ErrorInfo?) {
            logger.info("login $userId onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
            if (info?.errorCode == 5) {
                savePreference("token", "", "appRtm")
                SdkLogReporter.log("rtm login LOGIN_ERR_INVALID_TOKEN")
            } else if (info?.errorCode == 6) {
                savePreference("token", "", "appRtm")
                AppRtmManager.login()
            }
        }
    }

    private class LogoutCallback(
        private val userId: String
    ) : ResultCallback<Void> {

        override fun onSuccess(result: Void?) {
            logger.info("logout $userId onSuccess")
        }

        override fun onFailure(info: ErrorInfo?) {
            logger.info("logout $userId onFailure errorInfo[${info?.errorCode}][${info?.errorDescription}]")
        }
    }

    fun createChannelMember(channel: String): ChannelMemberInfo {
        return ChannelMemberInfo(
            channel
        )
    }

    private fun getSelfId(): Int {
        return getUser().id
    }

    /**
     * A channel member with no server data: the channel id is the one given, and the user id is
     * always the local user's id.
     */
    class ChannelMemberInfo(
        private val memberChannel: String
    ) : RtmChannelMember() {

        override fun getChannelId(): String {
            return memberChannel
        }

        override fun getUserId(): String {
            return AppRtmManager.getSelfId().toString()
        }

    }
}
