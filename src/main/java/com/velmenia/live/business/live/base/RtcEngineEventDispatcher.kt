/*
 * Fans out RTC engine callbacks to any number of listeners. Every overridden callback except
 * onWarning writes a log line and then calls the same method, with the same arguments, on each
 * registered listener in the order the listeners were added. Listeners are themselves
 * IRtcEngineEventHandler instances, so a listener overrides only the callbacks it cares about and
 * inherits the base-class behaviour for the rest. Two lazily built loggers split the output: one
 * for connection, user and media lifecycle events, and one for the repeated statistics, volume and
 * quality reports. onNetworkQuality also pushes uid 0 quality values into RtcManager before
 * forwarding.
 */
package com.velmenia.live.business.live.base

import android.graphics.Rect
import app.live.DebugLogger
import io.agora.rtc.IRtcEngineEventHandler

/**
 * The suppression covers the deprecated engine callbacks overridden below, whose log text carries
 * the word deprecated; they are still logged and forwarded like the rest.
 */
@Suppress("deprecation")
class RtcEngineEventDispatcher : IRtcEngineEventHandler() {
    /**
     * Receives one line per lifecycle event such as joins, role changes, errors and first frames;
     * built on first use, so nothing is created until the first such event arrives.
     */
    private val logger by lazy { DebugLogger("RtcLiveManagerEvent") }
    /**
     * Receives the callbacks that repeat while streaming: audio quality, volume indication, local
     * and remote stats, transport stats, network quality and RtcStats. It is created with false as
     * a second argument, unlike logger.
     */
    private val streamingLogger by lazy { DebugLogger("RtcLiveManagerEventStreaming", false) }
    /**
     * Iterated directly by every callback, so a listener must not add or remove listeners from
     * inside a callback: changing an ArrayList during forEach makes the iterator throw
     * ConcurrentModificationException. Insertion order is delivery order.
     */
    private val listeners = ArrayList<IRtcEngineEventHandler>()

    /**
     * Membership uses equals, so registering the same listener twice keeps one entry and it still
     * receives each event once.
     */
    fun addListener(listener: IRtcEngineEventHandler) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Removing a listener that was never added does nothing; because addListener keeps entries
     * unique, one remove call clears it completely.
     */
    fun removeListener(listener: IRtcEngineEventHandler) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    override fun onActiveSpeaker(uid: Int) {
        logger.info("onActiveSpeaker uid $uid")
        // forEach calls listeners one after another on the caller's thread; if one throws, the
        // exception leaves this method and later listeners do not receive the event.
        listeners.forEach { it.onActiveSpeaker(uid) }
    }

    override fun onApiCallExecuted(error: Int, api: String, result: String) {
        logger.info("onApiCallExecuted error $error api $api result $result")
        listeners.forEach { it.onApiCallExecuted(error, api, result) }
    }

    override fun onAudioEffectFinished(soundId: Int) {
        logger.info("onAudioEffectFinished soundId $soundId")
        listeners.forEach { it.onAudioEffectFinished(soundId) }
    }

    override fun onAudioMixingFinished() {
        logger.info("onAudioMixingFinished")
        listeners.forEach { it.onAudioMixingFinished() }
    }

    override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
        // Logged through streamingLogger like the other per-interval reports, and still forwarded
        // even though the log line calls it deprecated.
        streamingLogger.info("onAudioQuality deprecated uid $uid quality $quality delay ${delay} lost $lost")
        listeners.forEach { it.onAudioQuality(uid, quality, delay, lost) }
    }

    override fun onAudioRouteChanged(routing: Int) {
        logger.info("onAudioRouteChanged routing $routing")
        listeners.forEach { it.onAudioRouteChanged(routing) }
    }

    override fun onAudioVolumeIndication(
        speakers: Array<AudioVolumeInfo>,
        totalVolume: Int
    ) {
        // String interpolation of the array prints its type and identity hash, not the individual
        // speaker entries; listeners receive the array itself.
        streamingLogger.info("onAudioVolumeIndication $speakers totalVolume $totalVolume ")
        listeners.forEach { it.onAudioVolumeIndication(speakers, totalVolume) }
    }

    override fun onCameraExposureAreaChanged(rect: Rect) {
        logger.info("onCameraExposureAreaChanged rect $rect")
        listeners.forEach { it.onCameraExposureAreaChanged(rect) }
    }

    override fun onCameraFocusAreaChanged(rect: Rect) {
        logger.info("onCameraFocusAreaChanged rect $rect")
        listeners.forEach { it.onCameraFocusAreaChanged(rect) }
    }

    override fun onCameraReady() {
        logger.info("onCameraReady")
        listeners.forEach { it.onCameraReady() }
    }

    override fun onChannelMediaRelayEvent(code: Int) {
        logger.info("onChannelMediaRelayEvent code $code")
        listeners.forEach { it.onChannelMediaRelayEvent(code) }
    }

    override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
        logger.info("onChannelMediaRelayStateChanged state $state code $code")
        listeners.forEach { it.onChannelMediaRelayStateChanged(state, code) }
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        logger.info("onClientRoleChanged oldRole $oldRole newRole $newRole")
        listeners.forEach { it.onClientRoleChanged(oldRole, newRole) }
    }

    override fun onConnectionBanned() {
        // Deprecated connection callbacks are forwarded unchanged, so listeners that still
        // override them keep receiving them.
        logger.info("onConnectionBanned deprecated")
        listeners.forEach { it.onConnectionBanned() }
    }

    override fun onConnectionInterrupted() {
        logger.info("onConnectionInterrupted deprecated")
        listeners.forEach { it.onConnectionInterrupted() }
    }

    override fun onConnectionLost() {
        logger.info("onConnectionLost")
        listeners.forEach { it.onConnectionLost() }
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        logger.info("onConnectionStateChanged state $state reason $reason")
        listeners.forEach { it.onConnectionStateChanged(state, reason) }
    }

    /**
     * Every error is forwarded to listeners. Code 110 only adds a second log line naming it
     * before the error is forwarded like any other code.
     */
    override fun onError(error: Int) {
        // The raw code is logged first for every error, so the number is in the log even when the
        // named line below is written as well.
        logger.info("onError $error")
        when (error) {
            // invalid token
            110 -> {
                logger.info("onError ERR_INVALID_TOKEN")
            }
        }
        listeners.forEach { it.onError(error) }
    }

    override fun onFirstLocalAudioFrame(elapsed: Int) {
        logger.info("onFirstLocalAudioFrame elapsed $elapsed")
        listeners.forEach { it.onFirstLocalAudioFrame(elapsed) }
    }

    override fun onFirstLocalVideoFrame(width: Int, height: Int, elapsed: Int) {
        logger.info("onFirstLocalVideoFrame width $width height $height elapsed $elapsed")
        listeners.forEach { it.onFirstLocalVideoFrame(width, height, elapsed) }
    }

    override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {
        logger.info("onFirstRemoteAudioFrame uid $uid elapsed $elapsed")
        listeners.forEach { it.onFirstRemoteAudioFrame(uid, elapsed) }
    }

    override fun onFirstRemoteVideoDecoded(
        uid: Int,
        width: Int,
        height: Int,
        elapsed: Int
    ) {
        // The four values are logged in the same order they are passed on to listeners.
        logger.info("onFirstRemoteVideoDecoded uid $uid width $width height $height elapsed $elapsed")
        listeners.forEach {
            it.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
        }
    }

    override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
        logger.info("onFirstRemoteVideoFrame uid $uid width $width height $height elapsed $elapsed")
        listeners.forEach { it.onFirstRemoteVideoFrame(uid, width, height, elapsed) }
    }

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        logger.info("onJoinChannelSuccess channel $channel uid $uid elapsed $elapsed")
        listeners.forEach { it.onJoinChannelSuccess(channel, uid, elapsed) }
    }

    override fun onLastmileProbeResult(result: LastmileProbeResult) {
        logger.info("onLastmileProbeResult result $result")
        listeners.forEach { it.onLastmileProbeResult(result) }
    }

    override fun onLastmileQuality(quality: Int) {
        logger.info("onLastmileQuality quality $quality")
        listeners.forEach { it.onLastmileQuality(quality) }
    }

    override fun onLeaveChannel(stats: RtcStats) {
        logger.info("onLeaveChannel stats $stats")
        listeners.forEach { it.onLeaveChannel(stats) }
    }

    override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
        logger.info("onLocalPublishFallbackToAudioOnly isFallbackOrRecover $isFallbackOrRecover")
        listeners.forEach { it.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover) }
    }

    override fun onLocalVideoStat(sentBitrate: Int, sentFrameRate: Int) {
        // Goes to logger, not streamingLogger, although onLocalVideoStats, which reports the same
        // bitrate and frame rate pair, goes to streamingLogger.
        logger.info("onLocalVideoStat deprecated sentBitrate $sentBitrate sentFrameRate $sentFrameRate")
        listeners.forEach { it.onLocalVideoStat(sentBitrate, sentFrameRate) }
    }

    override fun onLocalVideoStats(stats: LocalVideoStats) {
        // Only the sent bitrate and frame rate are logged; listeners still receive the whole stats
        // object.
        streamingLogger.info("onLocalVideoStats stats ${stats.sentBitrate} ${stats.sentFrameRate}")
        listeners.forEach { it.onLocalVideoStats(stats) }
    }

    override fun onMediaEngineLoadSuccess() {
        logger.info("onMediaEngineLoadSuccess")
        listeners.forEach { it.onMediaEngineLoadSuccess() }
    }

    override fun onMediaEngineStartCallSuccess() {
        logger.info("onMediaEngineStartCallSuccess")
        listeners.forEach { it.onMediaEngineStartCallSuccess() }
    }

    override fun onMicrophoneEnabled(enabled: Boolean) {
        logger.info("onMicrophoneEnabled $enabled")
        listeners.forEach { it.onMicrophoneEnabled(enabled) }
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        streamingLogger.info("onNetworkQuality uid $uid txQuality $txQuality rxQuality $rxQuality")
        // Only reports for uid 0 update RtcManager, and they do so before any listener runs, so a
        // listener that reads the manager already sees the new values. For example, uid 0 with
        // txQuality 2 and rxQuality 3 calls updateTxQuality(2) and updateRxQuality(3), then
        // forwards; a report for uid 42 is only logged and forwarded.
        if(uid == 0) {
            RtcManager.updateTxQuality(txQuality)
            RtcManager.updateRxQuality(rxQuality)
        }
        listeners.forEach { it.onNetworkQuality(uid, txQuality, rxQuality) }
    }

    override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        logger.info("onRejoinChannelSuccess channel $channel uid $uid elapsed $elapsed")
        listeners.forEach { it.onRejoinChannelSuccess(channel, uid, elapsed) }
    }

    override fun onRemoteAudioStats(stats: RemoteAudioStats) {
        streamingLogger.info("onRemoteAudioStats stats $stats")
        listeners.forEach { it.onRemoteAudioStats(stats) }
    }

    override fun onRemoteAudioTransportStats(uid: Int, delay: Int, lost: Int, rxKBitRate: Int) {
        streamingLogger.info("onRemoteAudioTransportStats uid $uid delay $delay lost $lost rxKBitRate $rxKBitRate")
        listeners.forEach {
            it.onRemoteAudioTransportStats(
                uid,
                delay,
                lost,
                rxKBitRate
            )
        }
    }

    override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
        logger.info("onRemoteSubscribeFallbackToAudioOnly uid $uid isFallbackOrRecover $isFallbackOrRecover")
        listeners.forEach {
            it.onRemoteSubscribeFallbackToAudioOnly(
                uid,
                isFallbackOrRecover
            )
        }
    }

    override fun onRemoteVideoStat(
        uid: Int,
        delay: Int,
        receivedBitrate: Int,
        receivedFrameRate: Int
    ) {
        logger.info("onRemoteVideoStat deprecated uid $uid delay $delay receivedBitrate $receivedBitrate receivedFrameRate $receivedFrameRate")
        listeners.forEach {
            it.onRemoteVideoStat(uid, delay, receivedBitrate, receivedFrameRate)
        }
    }

    override fun onRemoteVideoStats(stats: RemoteVideoStats) {
        streamingLogger.info("onRemoteVideoStats stats $stats")
        listeners.forEach { it.onRemoteVideoStats(stats) }
    }

    override fun onRemoteVideoTransportStats(uid: Int, delay: Int, lost: Int, rxKBitRate: Int) {
        streamingLogger.info("onRemoteVideoTransportStats uid $uid delay $delay lost $lost rxKBitRate $rxKBitRate")
        listeners.forEach {
            it.onRemoteVideoTransportStats(
                uid,
                delay,
                lost,
                rxKBitRate
            )
        }
    }

    override fun onRequestToken() {
        logger.info("onRequestToken")
        listeners.forEach { it.onRequestToken() }
    }

    override fun onRtcStats(stats: RtcStats) {
        streamingLogger.info("onRtcStats stats $stats")
        listeners.forEach { it.onRtcStats(stats) }
    }

    override fun onStreamInjectedStatus(url: String, uid: Int, status: Int) {
        logger.info("onStreamInjectedStatus url $url uid $uid status $status")
        listeners.forEach { it.onStreamInjectedStatus(url, uid, status) }
    }

    override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {
        // Interpolating the ByteArray logs its reference, not its contents. Every listener gets
        // the same array instance in turn, so a change one listener makes to it is visible to
        // those called after it.
        logger.info("onStreamMessage uid $uid streamId $streamId data $data")
        listeners.forEach { it.onStreamMessage(uid, streamId, data) }
    }

    override fun onStreamMessageError(
        uid: Int, streamId: Int, error: Int,
        missed: Int, cached: Int
    ) {
        logger.info("onStreamMessageError uid $uid streamId $streamId error $error missed $missed cached $cached")
        listeners.forEach {
            it.onStreamMessageError(
                uid,
                streamId,
                error,
                missed,
                cached
            )
        }
    }

    override fun onStreamPublished(url: String, error: Int) {
        logger.info("onStreamPublished url $url error $error")
        listeners.forEach { it.onStreamPublished(url, error) }
    }

    override fun onTokenPrivilegeWillExpire(token: String) {
        // Logs the number of listeners instead of the token, so the token value stays out of the
        // log while every listener still receives it.
        logger.info("onTokenPrivilegeWillExpire [${listeners.size}]")
        listeners.forEach { it.onTokenPrivilegeWillExpire(token) }
    }

    override fun onTranscodingUpdated() {
        logger.info("onTranscodingUpdated")
        listeners.forEach { it.onTranscodingUpdated() }
    }

    override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {
        logger.info("onUserEnableLocalVideo uid $uid enabled $enabled")
        listeners.forEach { it.onUserEnableLocalVideo(uid, enabled) }
    }

    override fun onUserEnableVideo(uid: Int, enabled: Boolean) {
        logger.info("onUserEnableVideo uid $uid enabled $enabled")
        listeners.forEach { it.onUserEnableVideo(uid, enabled) }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        logger.info("onUserJoined uid $uid elapsed $elapsed")
        listeners.forEach { it.onUserJoined(uid, elapsed) }
    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        logger.info("onUserMuteAudio uid $uid muted $muted")
        listeners.forEach { it.onUserMuteAudio(uid, muted) }
    }

    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        logger.info("onUserMuteVideo uid $uid muted $muted")
        listeners.forEach { it.onUserMuteVideo(uid, muted) }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        logger.info("onUserOffline uid $uid reason $reason")
        listeners.forEach { it.onUserOffline(uid, reason) }
    }

    override fun onVideoSizeChanged(uid: Int, width: Int, height: Int, rotation: Int) {
        logger.info("onVideoSizeChanged uid $uid width $width height $height rotation $rotation")
        listeners.forEach { it.onVideoSizeChanged(uid, width, height, rotation) }
    }

    override fun onVideoStopped() {
        logger.info("onVideoStopped")
        listeners.forEach { it.onVideoStopped() }
    }

    /**
     * Warnings stop here: they are logged, but no listener is called, so a listener's own
     * onWarning override is never reached through this dispatcher.
     */
    override fun onWarning(warn: Int) {
        logger.info("onWarning $warn")
    }
}
