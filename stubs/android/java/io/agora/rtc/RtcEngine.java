// Stand-in for Agora RTC 3.x RtcEngine, in-process, for running under Robolectric.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The RTC engine. No media flows here: {@link #create} hands out one {@link InProcessRtcEngine}
 * per process, which records the state the project sets and reports channel events to its
 * handler. Methods return 0 on success and a negative code otherwise.
 */
public abstract class RtcEngine {
    private static InProcessRtcEngine instance;

    RtcEngine() {
    }

    /**
     * Returns the process's engine, creating it on the first call. A later call with a non-null
     * handler makes that handler the one that receives events.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) {
            instance = new InProcessRtcEngine(context, appId, handler);
        } else if (handler != null) {
            instance.setEventHandler(handler);
        }
        return instance;
    }

    /** The process's engine, or null before create and after destroy. */
    static synchronized InProcessRtcEngine current() {
        return instance;
    }

    /** Leaves any channel, disposes the video source and drops the engine. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    /** A view to render video into; nothing is drawn on it here. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int renewToken(String token);

    public abstract int enableWebSdkInteroperability(boolean enabled);

    public abstract int muteLocalVideoStream(boolean muted);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int switchChannel(String token, String channelName);

    public abstract int setClientRole(int role);

    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);

    public abstract int enableVideo();

    public abstract boolean setVideoSource(IVideoSource source);

    public abstract int setChannelProfile(int profile);

    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);

    public abstract int enableAudio();

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);

    public abstract int setAudioProfile(int profile, int scenario);

    public abstract int enableAudioVolumeIndication(int interval, int smooth);

    public abstract int leaveChannel();

    public abstract int setupRemoteVideo(VideoCanvas remote);

    public abstract int muteRemoteAudioStream(int uid, boolean muted);

    public abstract int muteAllRemoteAudioStreams(boolean muted);

    public abstract int muteAllRemoteVideoStreams(boolean muted);

    public abstract int setRemoteVideoStreamType(int uid, int streamType);

    public abstract int startChannelMediaRelay(ChannelMediaRelayConfiguration config);

    public abstract int stopChannelMediaRelay();
}
