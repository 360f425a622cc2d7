/*
 * Wraps one RTC engine behind a single object that joins, switches and leaves live channels, sets
 * up audio or video for a client role, and relays media to a second channel. Every join, switch
 * and renewal first goes through requireRtcChannelToken, which gives a cached token, a null token
 * when tokens are disabled in AppConfig, or a fetched and decrypted one, and the engine call runs
 * in that callback. lastJoinedChannelId is the shared state: it decides join versus switch, gates
 * role changes and tells the expiry handler which channel to renew. initialize registers the
 * renewal handler, and release leaves the channel and empties the token cache. A texture video
 * source and several flags are exposed for capture code to read and set.
 */
package com.velmenia.live.business.live.base

import android.view.SurfaceView
import com.velmenia.live.App
import com.velmenia.live.core.utils.decryptAsync
import app.live.ApiManager
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.live.SDKToken
import io.agora.rtc.Constants
import io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
import io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE
import io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.mediaio.IVideoFrameConsumer
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.mediaio.TextureSource
import io.agora.rtc.video.ChannelMediaInfo
import io.agora.rtc.video.ChannelMediaRelayConfiguration
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.CameraRenderer
import app.live.DebugLogger
import app.live.SdkLogReporter
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object RtcManager {

    private val logger by lazy {
        DebugLogger("RtcLiveManager")
    }

    /**
     * Holds the handlers registered through initialize, addEventHandler and removeEventHandler.
     */
    val dispatcher by lazy {
        RtcEngineEventDispatcher()
    }

    /**
     * Resolved on first use from the App's worker, which is created first if still null; the log
     * line in initialize touches it and so forces creation.
     */
    private val engine: RtcEngine by lazy {
        if ((getAppContext() as App).worker == null) {
            (getAppContext() as App).initWorker()
        }
        (getAppContext() as App).worker.rtcEngine
    }

    /**
     * Broadcaster encoder: 640x360 at 15 fps, bitrate argument 800, fixed portrait; picked by
     * getEncoderConfigForRole for CLIENT_ROLE_BROADCASTER.
     */
    private val videoEncodeConfigStreamer: VideoEncoderConfiguration by lazy {
        VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            800,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
    }
    /**
     * Audience encoder: 320x180 at 15 fps, bitrate argument 200, fixed portrait.
     */
    private val videoEncodeConfigAudience: VideoEncoderConfiguration by lazy {
        VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_320x180,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            200,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
    }

    /**
     * Per-channel token cache; a null or empty value counts as absent and forces a fetch, as
     * happens after an expiry warning or while tokens are disabled.
     */
    private val channelTokens: MutableMap<String, String?> = mutableMapOf()

    /**
     * Raised by changeCamera and lowered by ResetCameraFlagObserver about 500 ms later.
     */
    private var cameraSwitching = false

    /**
     * Set only inside token callbacks, so it keeps its old value until the token for a new channel
     * arrives; null after leaveChannel.
     */
    private var lastJoinedChannelId: String? = null

    /** Last network quality reported for the local user (uid 0): uplink and downlink. */
    var txQuality = 0
        private set
    var rxQuality = 0
        private set

    fun updateTxQuality(quality: Int) {
        txQuality = quality
    }

    fun updateRxQuality(quality: Int) {
        rxQuality = quality
    }

    /**
     * Holds either the token subscriber in flight or a pending retry timer, so a new request, a
     * retry or leaveChannel can cancel it.
     */
    private var tokenDisposable: Disposable? = null

    /**
     * On an expiry warning, the cached token for the current channel is dropped so
     * requireRtcChannelToken must fetch a fresh one, which is then given to renewToken; with no
     * current channel nothing happens.
     */
    private val renewTokenHandler = object : IRtcEngineEventHandler() {
        override fun onTokenPrivilegeWillExpire(token: String?) {
            logger.info("onTokenPrivilegeWillExpire initialize [lastJoinedChannelId${lastJoinedChannelId}] ${maskToken(token)}")
            lastJoinedChannelId?.let { channelId ->
                channelTokens[channelId] = null
                requireRtcChannelToken(channelId) { _, fromServiceToken ->
                    logger.info("renewToken ${maskToken(fromServiceToken)}")
                    engine.renewToken(fromServiceToken)
                }
            }
        }

        override fun onConnectionLost() {
            logger.info("onConnectionLost")
            SdkLogReporter.log("onConnectionLost", "rtc")
        }
    }

    /**
     * Custom 640x360 source delivering NV21 byte-array frames, installed by enableVideoForRole;
     * its capture callbacks copy the consumer and readiness into RtcManager, where other code
     * reads them through getVideoFrameConsumer and isVideoFrameConsumerReady.
     */
    private val videoSource = object :
        TextureSource(null, 640, 360) {

        init {
            mPixelFormat = MediaIO.PixelFormat.NV21.intValue()
        }

        override fun onCapturerOpened(): Boolean {
            logger.info("beauty onCapturerOpened videoFrameConsumer ${getVideoFrameConsumer()}")
            // Copies the source's own consumer into RtcManager so callers of getVideoFrameConsumer
            // can reach it.
            setVideoFrameConsumer(mConsumer.get())
            return true
        }

        override fun onCapturerStarted(): Boolean {
            logger.info("beauty onCapturerStarted videoFrameConsumerReady true")
            // Readiness is true only between a start and the following stop or close.
            setVideoFrameConsumerReady(true)
            return true
        }

        override fun onCapturerStopped() {
            logger.info("beauty onCapturerStopped videoFrameConsumerReady false")
            setVideoFrameConsumerReady(false)
        }

        override fun onCapturerClosed() {
            logger.info("beauty onCapturerClosed videoFrameConsumerReady false")
            setVideoFrameConsumerReady(false)
        }

        override fun getBufferType(): Int {
            return MediaIO.BufferType.BYTE_ARRAY.intValue()
        }
    }

    private var frameConsumer: IVideoFrameConsumer? = null
    private var frameConsumerReady = false

    fun initialize() {
        logger.info("init $engine")
        // renewTokenHandler runs only once registered here.
        dispatcher.addListener(renewTokenHandler)
    }

    fun release() {
        logger.info("release")
        // Leaving first also cancels any token work still pending.
        leaveChannel()
        engine.run {
            enableWebSdkInteroperability(false)
        }
        // Emptying the cache makes the next join fetch fresh tokens.
        channelTokens.clear()
    }

    fun isVideoFrameConsumerReady(): Boolean =
        frameConsumerReady

    fun setVideoFrameConsumerReady(ready: Boolean) {
        frameConsumerReady = ready
    }

    fun getVideoFrameConsumer(): IVideoFrameConsumer? =
        frameConsumer

    fun setVideoFrameConsumer(videoConsumer: IVideoFrameConsumer?) {
        frameConsumer = videoConsumer
    }

    fun isCameraSwitching(): Boolean =
        cameraSwitching

    fun setCameraSwitching(switch: Boolean) {
        cameraSwitching = switch
    }

    fun addEventHandler(listener: IRtcEngineEventHandler) {
        dispatcher.addListener(listener)
    }

    fun removeEventHandler(listener: IRtcEngineEventHandler) {
        dispatcher.removeListener(listener)
    }

    private fun getSelfUid(): Int {
        return getUser().id
    }

    /**
     * mute self video stream
     */
    fun muteLocalVideo(mute: Boolean) {
        logger.info("muteLocalVideoStream mute $mute")
        engine.muteLocalVideoStream(mute)
    }

    /**
     * Three paths: the same channel is a no-op; if a non-empty channel is already joined, the
     * engine switches channels and skips media and role setup; otherwise media, role and interop
     * are set up and then the join runs. Example: in channel A, joinChannel("B", AUDIO_ONLY,
     * CLIENT_ROLE_AUDIENCE) fetches B's token and calls switchChannel; setupAudio and
     * setClientRole are not run.
     */
    fun joinChannel(channel: String, mediaType: Constants.MediaType, role: Int) {
        if (lastJoinedChannelId == channel) {
            return
        }
        lastJoinedChannelId?.takeIf { it.isNotEmpty() }?.let {
            logger.info("switchChannel channel $channel selfId ${getSelfUid()} role $role [queryToken]")
            requireRtcChannelToken(channel) { _, fromServiceToken ->
                logger.info("switchChannel channel $channel selfId ${getSelfUid()} role $role [token:${maskToken(fromServiceToken)}]")
                engine.switchChannel(fromServiceToken, channel)
                lastJoinedChannelId = channel
            }
            return
        }
        // Media types other than the three listed get neither video nor audio setup.
        when (mediaType) {
            Constants.MediaType.VIDEO_ONLY, Constants.MediaType.AUDIO_AND_VIDEO -> {
                enableVideoForRole(role)
            }
            Constants.MediaType.AUDIO_ONLY -> {
                setupAudio()
            }
            else -> {
            }
        }
        // Role and interop are applied before the token request, so they are in place when the
        // join runs.
        engine.apply {
            setClientRole(role)
            enableWebSdkInteroperability(true)
        }
        logger.info("joinChannel channel $channel selfId ${getSelfUid()} role $role [queryToken]")
        requireRtcChannelToken(channel) { _, fromServiceToken ->
            logger.info("joinChannel channel $channel selfId ${getSelfUid()} role $role [token:${maskToken(fromServiceToken)}]")
            // The own user id is passed as uid, and no extra info string is sent.
            engine.joinChannel(fromServiceToken, channel, null, getSelfUid())
            lastJoinedChannelId = channel
        }
    }

    /**
     * Any role other than the two known ones gives null, and the encoder configuration is then
     * left as it was.
     */
    private fun getEncoderConfigForRole(role: Int): VideoEncoderConfiguration? {
        return when (role) {
            CLIENT_ROLE_BROADCASTER -> videoEncodeConfigStreamer
            CLIENT_ROLE_AUDIENCE -> videoEncodeConfigAudience
            else -> null
        }
    }

    private fun enableVideoForRole(role: Int) {
        engine.enableVideo()
        // The engine takes frames from videoSource instead of its own camera capture.
        engine.setVideoSource(videoSource)
        engine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING)
        getEncoderConfigForRole(role)?.let { encodeConfig ->
            engine.setVideoEncoderConfiguration(encodeConfig)
        }
    }

    private fun setupAudio() {
        engine.apply {
            enableAudio()
            setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING)
            setEnableSpeakerphone(true)
            setDefaultAudioRoutetoSpeakerphone(true)
            setAudioProfile(
                2,
                1
            )
            enableAudioVolumeIndication(800, 3) // 3 是一个平滑系数
        }
    }

    fun leaveChannel() {
        logger.info("leaveChannel")
        // Cancelling first stops a token fetch still waiting on the network, whose callback would
        // otherwise join or switch after the leave.
        tokenDisposable?.dispose()
        engine.leaveChannel()
        lastJoinedChannelId = null
    }

    /**
     * Ignores unknown roles and any channel other than the current one; because
     * lastJoinedChannelId is set only once the token arrives, a call made before then is dropped.
     * Encoder settings stay as chosen at join time.
     */
    fun changeClientRole(channel: String, role: Int) {
        if (role != CLIENT_ROLE_BROADCASTER && role != CLIENT_ROLE_AUDIENCE) {
            return
        }
        if (lastJoinedChannelId != channel) {
            return
        }
        logger.info("changeClientRole $channel $role")
        engine.setClientRole(role)
    }

    /**
     *  Switches between front and rear cameras.
     */
    fun changeCamera(renderer: CameraRenderer) {
        // The flag goes up before the switch, and a 500 ms timer on the IO scheduler lowers it;
        // that subscription is not stored, so leaveChannel and release cannot cancel it.
        logger.info("changeCamera renderer $renderer")
        setCameraSwitching(true)
        renderer.switchCamera()
        Observable.timer(500, TimeUnit.MILLISECONDS)
            .subscribeOnIO()
            .doOnNext(ResetCameraFlagObserver)
            .subscribe()
    }

    fun setupRemoteVideo(surfaceView: SurfaceView, uid: Int) {
        logger.info("setupRemoteVideo surfaceView $surfaceView uid $uid")
        engine.setupRemoteVideo(VideoCanvas(surfaceView, 1, uid))
    }

    /**
     * mute self audio stream
     */
    fun muteLocalAudioStream(mute: Boolean) {
        logger.info("muteLocalAudioStream mute $mute")
        engine.muteLocalAudioStream(mute)
    }

    fun setEnableSpeakerphone(enabled: Boolean) {
        engine.setEnableSpeakerphone(enabled)
    }

    fun muteRemoteAudioStream(uid: Int, mute: Boolean) {
        logger.info("muteRemoteAudioStream uid $uid mute $mute")
        engine.muteRemoteAudioStream(uid, mute)
    }

    /**
     * Audio and video are muted or unmuted together for all remote users.
     */
    fun muteAllRemoteStreams(mute: Boolean) {
        engine.muteAllRemoteAudioStreams(mute)
        engine.muteAllRemoteVideoStreams(mute)
    }

    fun setRemoteVideoStreamType(uid: Int, type: Int) {
        logger.info("setRemoteVideoStreamType uid $uid type $type")
        engine.setRemoteVideoStreamType(uid, type)
    }

    /**
     * Fetches a token pair for the cross channel with uid 0; the source entry uses selfChannel,
     * selfToken and uid 0, the destination uses the cross channel, otherToken and the own user id.
     * The relay starts only once both tokens are decrypted, and a failed fetch is only logged.
     */
    fun startChannelMediaRelay(selfChannel: String, crossChannel: String) {
        val config = ChannelMediaRelayConfiguration()
        val randomUid = 0
        requireLiveRtcPKChannelToken(crossChannel, 0) { selfToken, otherToken ->
            config.apply {
                setSrcChannelInfo(ChannelMediaInfo(selfChannel, selfToken, randomUid))
                setDestChannelInfo(
                    crossChannel, ChannelMediaInfo(
                        crossChannel, otherToken, getUser().id
                    )
                )
            }
            val result = engine.startChannelMediaRelay(config)
            logger.info("startChannelMediaRelay result $result randomUid $randomUid crossChannel $crossChannel selfToken ${maskToken(selfToken)} otherToken ${maskToken(otherToken)}")
        }
    }

    fun stopChannelMediaRelay() {
        logger.info("stopChannelMediaRelay")
        engine.stopChannelMediaRelay()
    }

    /**
     * The timer's emitted value is ignored; only the flag is reset.
     */
    private object ResetCameraFlagObserver : Consumer<Long> {
        override fun accept(t: Long?) {
            RtcManager.setCameraSwitching(false)
        }
    }

    /**
     * Gives the callback a token by the first rule that applies: null when tokens are disabled, a
     * cached non-empty token, or a fetched one. The callback runs only on one of these paths; if
     * the response lacks either encrypted part, decryption yields null, or all attempts fail, it
     * never runs and no join, switch or renewal follows. Retries: attempt 0 fails, a 2000 ms timer
     * runs attempt 1, then attempt 2; a failure at retry 2 stops, so there are at most three
     * attempts.
     */
    private fun requireRtcChannelToken(
        channelId: String,
        retry: Int = 0,
        callback: (String, String?) -> Unit
    ) {
        val useToken = AppConfig.getInstance().isChannelTokenEnabled()
        logger.info("requireRtcChannelToken retry $retry useToken $useToken")
        if (!useToken) {
            // The cache entry is cleared so a cached token is not reused once tokens are turned on
            // again.
            channelTokens[channelId] = null
            callback.invoke(channelId, null)
            logger.info("requireRtcChannelToken callback null")
            return
        }
        channelTokens[channelId]?.takeIf {
            it.isNotEmpty()
        }?.let { lastToken ->
            callback.invoke(channelId, lastToken)
            logger.info("requireRtcChannelToken callback lastToken ${maskToken(lastToken)}")
            return
        }
        // Only one fetch is live at a time: a request for another channel cancels the earlier one,
        // whose callback then never runs.
        tokenDisposable?.dispose()
        logger.info("requireRtcChannelToken request token")
        val tokenObservable = ApiManager.getInstance().apiService.getLiveChannelToken(channelId)
            .map(ApiResultDataMapper<SDKToken>())
            .subscribeOnIO().observeOnMain()
        val tokenObserver = object : SimpleSubscriber<SDKToken>() {
            override fun onNext(t: SDKToken) {
                // The token arrives as two encrypted parts; both must be present before
                // decryptAsync is called.
                t.rtcToken?.let { pair ->
                    pair.aseSignature?.let { aseSignature ->
                        pair.rsaSignature?.let { rsaSignature ->
                            decryptAsync(aseSignature, rsaSignature) {
                                if (it != null) {
                                    logger.info("requireRtcChannelToken callback token from service ${maskToken(it)}")
                                    // Cached before the callback so later requests for this
                                    // channel skip the network.
                                    channelTokens[channelId] = it
                                    callback.invoke(channelId, it)
                                }
                            }
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                logger.info("requireRtcChannelToken request result error retry $retry")
                if (retry < 2) {
                    // Here tokenDisposable is this observer; it is replaced by the retry timer so
                    // leaveChannel or a newer request can cancel the retry.
                    tokenDisposable?.dispose()
                    tokenDisposable =
                        Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOnIO()
                            .observeOnMain()
                            .doOnNext(object : Consumer<Long> {
                                override fun accept(t: Long) {
                                    requireRtcChannelToken(
                                        channelId,
                                        retry + 1,
                                        callback)
                                }
                            }).subscribe()
                }
            }
        }
        // the observer is kept so that a newer request can cancel it
        tokenDisposable = tokenObserver
        tokenObservable.subscribe(tokenObserver)
    }

    /**
     * Unlike requireRtcChannelToken, nothing is cached, tokenDisposable is not used and errors are
     * not retried; the other-side token is decrypted first, then the self token, and the callback
     * gets them as self, other.
     */
    private fun requireLiveRtcPKChannelToken(
        channelId: String, uid: Int,
        callback: (String?, String?) -> Unit
    ) {
        ApiManager.getInstance().apiService.getRtcPkChannelToken(channelId, uid)
            .map(ApiResultDataMapper<SDKToken>())
            .subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<SDKToken>() {
            override fun onNext(t: SDKToken) {
                t.robotOtherRtcToken?.let { pair ->
                    decryptAsync(pair.aseSignature, pair.rsaSignature) { other ->
                        t.robotSelfRtcToken?.let { pair ->
                            decryptAsync(pair.aseSignature, pair.rsaSignature) { self ->
                                callback.invoke(self, other)
                            }
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                logger.info("requireForeverToken request result error")
            }
        })
    }

    // tokens are credentials; logs only show whether one is present
    private fun maskToken(token: String?): String =
        if (token.isNullOrEmpty()) "null" else "***"

    /**
     * Both handlers accept the value and do nothing with it.
     */
    fun onIgnoredIntEvent(time: Int) {}

    fun onIgnoredIntEventAlt(time: Int) {}
}
