/*
 * Groups the app's RTC engine calls into engine lifecycle, channel, audio and video sections.
 * Several methods map to RtcManager functions with other names, so a method's name here does not
 * always match the one it calls, and no call order is checked here.
 */
package app.live

import android.view.SurfaceView
import com.velmenia.live.business.live.base.RtcManager
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler

/**
 * Forwards every call to RtcManager and holds no state of its own.
 */
object RtcEngineFacade { // Engine

    fun startEngine() {
        RtcManager.initialize()
    }

    fun removeEventListener(listener: IRtcEngineEventHandler) {
        RtcManager.removeEventHandler(listener)
    }

    fun addEventListener(listener: IRtcEngineEventHandler) {
        RtcManager.addEventHandler(listener)
    }

    fun release() {
        RtcManager.release()
    }

    // Room

    fun joinChannel(channel: String, mediaType: Constants.MediaType, role: Int = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
        RtcManager.joinChannel(channel, mediaType, role)
    }

    /**
     * Starts a media relay from selfChannel to crossChannel; it does not call joinChannel or leave
     * either channel.
     */
    fun switchChannel(selfChannel: String, crossChannel: String) {
        RtcManager.startChannelMediaRelay(selfChannel, crossChannel)
    }

    fun leaveChannel() {
        // Forwards to stopChannelMediaRelay, the counterpart of switchChannel.
        RtcManager.stopChannelMediaRelay()
    }

    fun setClientRole(channel: String, role: Int) {
        RtcManager.changeClientRole(channel, role)
    }


    // Audio
    fun setLocalMuted(mute: Boolean) {
        RtcManager.muteLocalAudioStream(mute)
    }

    fun setRemoteMuted(uid: Int, muted: Boolean) {
        RtcManager.muteRemoteAudioStream(uid, muted)
    }

    // Video
    fun setMuted(muted: Boolean) {
        // Mutes local video only; local audio is handled by setLocalMuted.
        RtcManager.muteLocalVideo(muted)
    }

    fun setupRemoteVideo(surfaceView: SurfaceView, uid: Int) {
        RtcManager.setupRemoteVideo(surfaceView, uid)
    }


    fun setRenderer(renderer: CameraRenderer) {
        RtcManager.changeCamera(renderer)
    }

    /**
     * Sets which stream type is received from the given remote uid.
     */
    fun setRemoteRemoteVideoStreamType(uid: Int, streamType: Int) {
        RtcManager.setRemoteVideoStreamType(uid, streamType)
    }
}
