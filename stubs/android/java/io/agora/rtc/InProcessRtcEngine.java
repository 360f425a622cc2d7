// Stand-in for the Agora RTC 3.x engine, in-process, for running under Robolectric.
package io.agora.rtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * The engine that {@link RtcEngine#create} returns. It records every setting and reports to its
 * handler, on the main thread: onJoinChannelSuccess(channel, uid, 0) after a join,
 * onLeaveChannel(new RtcStats()) after leaving a joined channel, both around a switchChannel,
 * onClientRoleChanged when the role changes inside a channel, and onChannelMediaRelayStateChanged
 * (1 connecting, then 2 running; 0 after a stop) for a media relay. Half a second after a join or
 * switch, as streams arrive, each other uid that the RTC service's side ({@link #setBroadcasters})
 * names for the channel joins (onUserJoined) and, with video enabled, its first frame is decoded
 * (onFirstRemoteVideoDecoded); when that side tells of a change ({@link #broadcastersChanged}),
 * a broadcaster gone goes offline (onUserOffline) at once and a new one joins the same way. A
 * video source set with setVideoSource is initialized at once, started while the engine is in a channel with video enabled, stopped on leave and disposed when
 * replaced or destroyed. The getters let a test read the recorded state.
 */
public final class InProcessRtcEngine extends RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_IN_CHANNEL = -5;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static final int RELAY_STATE_IDLE = 0;
    private static final int RELAY_STATE_CONNECTING = 1;
    private static final int RELAY_STATE_RUNNING = 2;

    private final Context context;
    private final String appId;
    private volatile IRtcEngineEventHandler handler;

    private String channelName;
    private int uid;
    private String token;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private int channelProfile;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private boolean allRemoteVideoMuted;
    private boolean webSdkInteroperability;
    private boolean speakerphoneEnabled;
    private boolean defaultRouteToSpeakerphone;
    private int audioProfile;
    private int audioScenario;
    private int volumeIndicationInterval;
    private int volumeIndicationSmooth;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private IVideoSource videoSource;
    private boolean videoSourceStarted;
    private ChannelMediaRelayConfiguration relayConfiguration;
    private final Set<Integer> remoteAudioMuted = new HashSet<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> remoteStreamTypes = new HashMap<>();
    private final FrameCounter frameConsumer = new FrameCounter();

    /** The RTC service's side: the uids broadcasting in a channel. */
    public interface Broadcasters {
        int[] of(String channel);
    }

    private static volatile Broadcasters broadcasters;

    /** Who runs the service (the tests, from the stand-in server) names each channel's broadcasters; none by default. */
    public static void setBroadcasters(Broadcasters source) {
        broadcasters = source;
    }

    /** How long after a join a broadcaster's stream reaches this engine. */
    private static final long FIRST_FRAME_MILLIS = 500;
    private static final int USER_OFFLINE_QUIT = 0;

    /** The broadcasters of the channel joined that this engine has reported as joined. */
    private final Set<Integer> reported = new HashSet<>();
    /** Counts joins, switches and leaves: a report meant for an earlier stay in a channel is dropped. */
    private int stay;

    /**
     * The RTC service's side tells that a channel's broadcasters changed: the engine in that
     * channel hears each one gone at once (onUserOffline) and each new one as its stream arrives.
     */
    public static void broadcastersChanged(String channel) {
        InProcessRtcEngine engine = RtcEngine.current();
        if (engine == null) {
            return;
        }
        int stay;
        synchronized (engine) {
            if (!channel.equals(engine.channelName)) {
                return;
            }
            stay = engine.stay;
        }
        engine.post(engine.sync(channel, stay, false));
        engine.postBroadcasters(channel, stay);
    }

    /** Reports the channel's broadcasters against those reported: gone ones as offline, and, with arrivals, new ones as joined. */
    private Event sync(final String channel, final int stay, final boolean arrivals) {
        return new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                Broadcasters source = broadcasters;
                if (source == null) {
                    return;
                }
                Set<Integer> now = new HashSet<>();
                for (int remote : source.of(channel)) {
                    now.add(remote);
                }
                List<Integer> gone = new ArrayList<>();
                List<Integer> came = new ArrayList<>();
                boolean video;
                synchronized (InProcessRtcEngine.this) {
                    if (!channel.equals(channelName) || stay != InProcessRtcEngine.this.stay) {
                        return;
                    }
                    now.remove(uid);
                    for (Integer remote : reported) {
                        if (!now.contains(remote)) {
                            gone.add(remote);
                        }
                    }
                    reported.removeAll(gone);
                    if (arrivals) {
                        for (Integer remote : now) {
                            if (reported.add(remote)) {
                                came.add(remote);
                            }
                        }
                    }
                    video = videoEnabled;
                }
                for (int remote : gone) {
                    h.onUserOffline(remote, USER_OFFLINE_QUIT);
                }
                for (int remote : came) {
                    h.onUserJoined(remote, 0);
                    if (video) {
                        h.onFirstRemoteVideoDecoded(remote, 720, 1280, 0);
                    }
                }
            }
        };
    }

    private void postBroadcasters(final String channel, final int stay) {
        final Event event = sync(channel, stay, true);
        Thread arrival = new Thread(() -> {
            try {
                Thread.sleep(FIRST_FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            post(event);
        });
        arrival.setDaemon(true);
        arrival.start();
    }

    InProcessRtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    void setEventHandler(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    private interface Event {
        void deliver(IRtcEngineEventHandler handler);
    }

    private void post(final Event event) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                IRtcEngineEventHandler h = handler;
                if (h != null) {
                    event.deliver(h);
                }
            }
        });
    }

    synchronized void release() {
        leaveChannel();
        if (videoSource != null) {
            videoSource.onDispose();
            videoSource = null;
        }
    }

    @Override
    public synchronized int renewToken(String token) {
        this.token = token;
        return 0;
    }

    @Override
    public synchronized int enableWebSdkInteroperability(boolean enabled) {
        webSdkInteroperability = enabled;
        return 0;
    }

    @Override
    public synchronized int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    @Override
    public synchronized int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    @Override
    public synchronized int switchChannel(String token, String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (this.channelName == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        this.token = token;
        this.channelName = channelName;
        stay++;
        reported.clear();
        final int joinedUid = uid;
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        final String joined = channelName;
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onJoinChannelSuccess(joined, joinedUid, 0);
            }
        });
        postBroadcasters(joined, stay);
        return 0;
    }

    @Override
    public synchronized int setClientRole(final int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        final int oldRole = clientRole;
        clientRole = role;
        if (channelName != null && oldRole != role) {
            post(new Event() {
                @Override
                public void deliver(IRtcEngineEventHandler h) {
                    h.onClientRoleChanged(oldRole, role);
                }
            });
        }
        return 0;
    }

    @Override
    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (this.channelName != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        this.token = token;
        this.channelName = channelName;
        stay++;
        reported.clear();
        // uid 0 asks the engine to pick one; it is derived from the channel so that it is stable
        uid = optionalUid != 0 ? optionalUid : ((channelName.hashCode() & 0x3fffffff) | 0x40000000);
        startVideoSourceIfNeeded();
        final int joinedUid = uid;
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        postBroadcasters(channelName, stay);
        return 0;
    }

    private void startVideoSourceIfNeeded() {
        if (videoSource != null && videoEnabled && channelName != null && !videoSourceStarted) {
            videoSourceStarted = videoSource.onStart();
        }
    }

    private void stopVideoSource() {
        if (videoSource != null && videoSourceStarted) {
            videoSource.onStop();
        }
        videoSourceStarted = false;
    }

    @Override
    public synchronized int enableVideo() {
        videoEnabled = true;
        startVideoSourceIfNeeded();
        return 0;
    }

    @Override
    public synchronized boolean setVideoSource(IVideoSource source) {
        if (source == videoSource) {
            return true;
        }
        if (videoSource != null) {
            stopVideoSource();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source == null) {
            return true;
        }
        boolean initialized = source.onInitialize(frameConsumer);
        startVideoSourceIfNeeded();
        return initialized;
    }

    @Override
    public synchronized int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    @Override
    public synchronized int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        if (config == null) {
            return ERR_INVALID_ARGUMENT;
        }
        videoEncoderConfiguration = config;
        return 0;
    }

    @Override
    public synchronized int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    @Override
    public synchronized int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    @Override
    public synchronized int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        defaultRouteToSpeakerphone = defaultToSpeaker;
        return 0;
    }

    @Override
    public synchronized int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    @Override
    public synchronized int enableAudioVolumeIndication(int interval, int smooth) {
        volumeIndicationInterval = interval;
        volumeIndicationSmooth = smooth;
        return 0;
    }

    @Override
    public synchronized int leaveChannel() {
        if (channelName == null) {
            return 0;
        }
        stopVideoSource();
        stopRelay(false);
        channelName = null;
        stay++;
        reported.clear();
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            }
        });
        return 0;
    }

    @Override
    public synchronized int setupRemoteVideo(VideoCanvas remote) {
        if (remote == null) {
            return ERR_INVALID_ARGUMENT;
        }
        remoteCanvases.put(remote.uid, remote);
        return 0;
    }

    @Override
    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            remoteAudioMuted.add(uid);
        } else {
            remoteAudioMuted.remove(uid);
        }
        return 0;
    }

    @Override
    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return 0;
    }

    @Override
    public synchronized int muteAllRemoteVideoStreams(boolean muted) {
        allRemoteVideoMuted = muted;
        return 0;
    }

    @Override
    public synchronized int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }

    @Override
    public synchronized int startChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        if (config == null) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channelName == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        relayConfiguration = config;
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onChannelMediaRelayStateChanged(RELAY_STATE_CONNECTING, 0);
            }
        });
        post(new Event() {
            @Override
            public void deliver(IRtcEngineEventHandler h) {
                h.onChannelMediaRelayStateChanged(RELAY_STATE_RUNNING, 0);
            }
        });
        return 0;
    }

    @Override
    public synchronized int stopChannelMediaRelay() {
        stopRelay(true);
        return 0;
    }

    private void stopRelay(boolean report) {
        if (relayConfiguration == null) {
            return;
        }
        relayConfiguration = null;
        if (report) {
            post(new Event() {
                @Override
                public void deliver(IRtcEngineEventHandler h) {
                    h.onChannelMediaRelayStateChanged(RELAY_STATE_IDLE, 0);
                }
            });
        }
    }

    // --- recorded state, for tests ---

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public IRtcEngineEventHandler getEventHandler() {
        return handler;
    }

    /** The channel joined, or null when not in a channel. */
    public synchronized String getChannelName() {
        return channelName;
    }

    /** The local uid of the last join. */
    public synchronized int getUid() {
        return uid;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized int getClientRole() {
        return clientRole;
    }

    public synchronized int getChannelProfile() {
        return channelProfile;
    }

    public synchronized boolean isVideoEnabled() {
        return videoEnabled;
    }

    public synchronized boolean isAudioEnabled() {
        return audioEnabled;
    }

    public synchronized boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized boolean isRemoteAudioMuted(int uid) {
        return allRemoteAudioMuted || remoteAudioMuted.contains(uid);
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return allRemoteAudioMuted;
    }

    public synchronized boolean isAllRemoteVideoMuted() {
        return allRemoteVideoMuted;
    }

    public synchronized boolean isWebSdkInteroperabilityEnabled() {
        return webSdkInteroperability;
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public synchronized boolean isDefaultAudioRouteToSpeakerphone() {
        return defaultRouteToSpeakerphone;
    }

    public synchronized int getAudioProfile() {
        return audioProfile;
    }

    public synchronized int getAudioScenario() {
        return audioScenario;
    }

    public synchronized int getVolumeIndicationInterval() {
        return volumeIndicationInterval;
    }

    public synchronized int getVolumeIndicationSmooth() {
        return volumeIndicationSmooth;
    }

    public synchronized VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return videoEncoderConfiguration;
    }

    public synchronized IVideoSource getVideoSource() {
        return videoSource;
    }

    public synchronized boolean isVideoSourceStarted() {
        return videoSourceStarted;
    }

    public synchronized VideoCanvas getRemoteVideoCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    /** The stream type set for uid, or -1 if none was set. */
    public synchronized int getRemoteVideoStreamType(int uid) {
        Integer type = remoteStreamTypes.get(uid);
        return type == null ? -1 : type;
    }

    /** The running media relay, or null when none runs. */
    public synchronized ChannelMediaRelayConfiguration getChannelMediaRelayConfiguration() {
        return relayConfiguration;
    }

    /** How many frames the video source pushed to the engine. */
    public long getConsumedFrameCount() {
        return frameConsumer.count();
    }

    /** Counts the frames a video source pushes; nothing is encoded or sent. */
    private static final class FrameCounter implements IVideoFrameConsumer {
        private long frames;

        @Override
        public synchronized void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
            frames++;
        }

        synchronized long count() {
            return frames;
        }
    }
}
