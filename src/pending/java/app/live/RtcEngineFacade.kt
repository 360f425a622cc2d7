package app.live

import android.view.SurfaceView
import com.velmenia.live.business.live.base.RtcManager
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler

/**
 * Forwards every call to RtcManager.instance and holds no state of its own.
 */
object RtcEngineFacade { // Engine

    fun startEngine() {
        RtcManager.instance.initialize()
    }

    fun removeEventListener(listener: IRtcEngineEventHandler) {
        RtcManager.instance.removeEventHandler(listener)
    }

    fun addEventListener(listener: IRtcEngineEventHandler) {
        RtcManager.instance.addEventHandler(listener)
    }

    fun release() {
        RtcManager.instance.release()
    }

    // Room

    fun joinChannel(channel: String, mediaType: Constants.MediaType, role: Int = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE) {
        // Without a role argument the client joins as audience.
        RtcManager.instance.joinChannel(channel, mediaType, role)
    }

    fun switchChannel(selfChannel: String, crossChannel: String) {
        // Does not leave selfChannel. It relays media from it to crossChannel.
        RtcManager.instance.startChannelMediaRelay(selfChannel, crossChannel)
    }

    fun leaveChannel() {
        // Forwards to stopChannelMediaRelay2, the counterpart of switchChannel.
        RtcManager.instance.stopChannelMediaRelay2()
    }

    fun setClientRole(channel: String, role: Int) {
        RtcManager.instance.changeClientRole(channel, role)
    }


    // Audio
    fun setLocalMuted(mute: Boolean) {
        RtcManager.instance.muteLocalAudioStream(mute)
    }

    fun setRemoteMuted(uid: Int, muted: Boolean) {
        RtcManager.instance.muteRemoteAudioStream2(uid, muted)
    }

    // Video
    fun setMuted(muted: Boolean) {
        // Mutes local video only. Use setLocalMuted for audio.
        RtcManager.instance.muteLocalVideo(muted)
    }

    fun setupRemoteVideo(surfaceView: SurfaceView, uid: Int) {
        RtcManager.instance.setupRemoteVideo2(surfaceView, uid)
    }


    fun setRenderer(renderer: VideoRenderer) {
        // Routed through changeCamera.
        RtcManager.instance.changeCamera(renderer)
    }

    fun setRemoteRemoteVideoStreamType(uid: Int, streamType: Int) {
        RtcManager.instance.setRemoteVideoStreamType2(uid, streamType)
    }
}
