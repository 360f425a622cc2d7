// Stand-in for Agora RTM 1.x RtmClient, in-process, for running under Robolectric.
package io.agora.rtm;

import io.agora.rtc.MainThread;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An RTM client. All clients created in this process share one in-process "server": a peer
 * message reaches the clients logged in as that peer, a channel message reaches the other clients
 * that joined the channel, and an online query sees the clients logged in here. Logging in and
 * out always succeeds; the listener first sees the new connection state (3 connected,
 * 1 disconnected), then the callback runs. Callbacks and events run on the main thread.
 */
public class RtmClient {
    static final int CONNECTION_STATE_DISCONNECTED = 1;
    static final int CONNECTION_STATE_CONNECTED = 3;
    static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;

    /** Codes of failures: an unusable argument, an unreachable peer, no login. */
    static final int ERR_INVALID_ARGUMENT = 3;
    static final int ERR_PEER_UNREACHABLE = 4;
    static final int ERR_NOT_LOGGED_IN = 102;

    /** The process-wide state every client and channel sees; guarded by LOCK. */
    static final Object LOCK = new Object();
    static final List<RtmClient> CLIENTS = new ArrayList<>();
    static final Map<String, List<RtmChannel>> JOINED_CHANNELS = new HashMap<>();

    private final Context context;
    private final String appId;
    final RtmClientListener listener;
    private String userId;
    private final Map<String, String> localAttributes = new LinkedHashMap<>();
    private RtmCallManager callManager;

    RtmClient(Context context, String appId, RtmClientListener listener) {
        this.context = context;
        this.appId = appId;
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        RtmClient client = new RtmClient(context, appId, listener);
        synchronized (LOCK) {
            CLIENTS.add(client);
        }
        return client;
    }

    static <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    static void fail(final ResultCallback<?> callback, final int code, final String description) {
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new ErrorInfo(code, description));
            }
        });
    }

    /** The user id this client is logged in as, or null. */
    String loggedInUserId() {
        synchronized (LOCK) {
            return userId;
        }
    }

    private void reportConnectionState(final int state, final int reason) {
        if (listener == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionStateChanged(state, reason);
            }
        });
    }

    /** The token is not checked. Logging in again, as the same or another user, succeeds. */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (userId == null || userId.trim().isEmpty()) {
            fail(callback, ERR_INVALID_ARGUMENT, "invalid user id");
            return;
        }
        boolean changed;
        synchronized (LOCK) {
            changed = !userId.equals(this.userId);
            this.userId = userId;
        }
        if (changed) {
            reportConnectionState(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        }
        succeed(callback, null);
    }

    /** Leaves every channel this client joined, then logs out. */
    public void logout(ResultCallback<Void> callback) {
        List<RtmChannel> mine = new ArrayList<>();
        boolean wasLoggedIn;
        synchronized (LOCK) {
            for (List<RtmChannel> channels : JOINED_CHANNELS.values()) {
                for (RtmChannel channel : channels) {
                    if (channel.client == this) {
                        mine.add(channel);
                    }
                }
            }
        }
        for (RtmChannel channel : mine) {
            channel.leaveQuietly();
        }
        synchronized (LOCK) {
            wasLoggedIn = userId != null;
            userId = null;
        }
        if (wasLoggedIn) {
            reportConnectionState(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
        }
        succeed(callback, null);
    }

    /** A channel handle, not yet joined; null for an empty channel id. */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /**
     * Hands a copy of the message to the listener of every client logged in as peerId (this one
     * too, if it is logged in as peerId). Fails when this client is not logged in or no such
     * client is online.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        final String sender = loggedInUserId();
        if (sender == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (peerId == null || peerId.isEmpty() || message == null) {
            fail(callback, ERR_INVALID_ARGUMENT, "invalid peer or message");
            return;
        }
        final List<RtmClient> receivers = new ArrayList<>();
        synchronized (LOCK) {
            for (RtmClient client : CLIENTS) {
                if (peerId.equals(client.userId) && client.listener != null) {
                    receivers.add(client);
                }
            }
        }
        if (receivers.isEmpty()) {
            fail(callback, ERR_PEER_UNREACHABLE, "peer offline");
            return;
        }
        for (final RtmClient receiver : receivers) {
            final RtmMessage copy = message.copy();
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    receiver.listener.onMessageReceived(copy, sender);
                }
            });
        }
        succeed(callback, null);
    }

    public void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        if (loggedInUserId() == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (attributes != null) {
            synchronized (LOCK) {
                for (RtmAttribute attribute : attributes) {
                    if (attribute != null && attribute.key != null) {
                        localAttributes.put(attribute.key, attribute.value);
                    }
                }
            }
        }
        succeed(callback, null);
    }

    /** A peer is online when some client in this process is logged in as it. */
    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        if (loggedInUserId() == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        Map<String, Boolean> status = new HashMap<>();
        if (peerIds != null) {
            synchronized (LOCK) {
                for (String peerId : peerIds) {
                    boolean online = false;
                    for (RtmClient client : CLIENTS) {
                        if (peerId != null && peerId.equals(client.userId)) {
                            online = true;
                            break;
                        }
                    }
                    status.put(peerId, online);
                }
            }
        }
        succeed(callback, status);
    }

    public RtmCallManager getRtmCallManager() {
        synchronized (LOCK) {
            if (callManager == null) {
                callManager = new RtmCallManager(this);
            }
            return callManager;
        }
    }

    @Override
    public String toString() {
        return "RtmClient{appId='" + appId + "', userId='" + loggedInUserId() + "'}";
    }
}
