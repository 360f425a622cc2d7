// Stand-in for Agora RTM 1.x RtmChannel, in-process, for running under Robolectric.
package io.agora.rtm;

import io.agora.rtc.MainThread;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A channel handle of one client. Joining needs a logged-in client; then the other members get
 * onMemberJoined, and every member onMemberCountUpdated. A message sent here reaches the other
 * clients that joined the same channel id, not the sender. Leaving always succeeds.
 */
public class RtmChannel {
    private static final int ERR_NOT_IN_CHANNEL = 1;

    final RtmClient client;
    private final String channelId;
    private volatile RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    /**
     * Joining and the member events reach only channel handles in this same process, unlike Agora
     * RTM, where the service relays membership between clients on any device.
     */
    public void join(ResultCallback<Void> callback) {
        final String userId = client.loggedInUserId();
        if (userId == null) {
            RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<RtmChannel> others;
        boolean newlyJoined;
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> members = RtmClient.JOINED_CHANNELS.get(channelId);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.JOINED_CHANNELS.put(channelId, members);
            }
            newlyJoined = !joined;
            if (newlyJoined) {
                members.add(this);
                joined = true;
            }
            others = othersLocked();
        }
        RtmClient.succeed(callback, null);
        if (newlyJoined) {
            announce(others, userId, true);
        }
    }

    public void leave(ResultCallback<Void> callback) {
        leaveQuietly();
        RtmClient.succeed(callback, null);
    }

    /** Leaves without a callback; the other members still learn of it. */
    void leaveQuietly() {
        String userId = client.loggedInUserId();
        List<RtmChannel> others;
        synchronized (RtmClient.LOCK) {
            if (!joined) {
                return;
            }
            joined = false;
            List<RtmChannel> members = RtmClient.JOINED_CHANNELS.get(channelId);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    RtmClient.JOINED_CHANNELS.remove(channelId);
                }
            }
            others = othersLocked();
        }
        announce(others, userId, false);
    }

    /** The joined handles of other clients in this channel. */
    private List<RtmChannel> othersLocked() {
        List<RtmChannel> others = new ArrayList<>();
        List<RtmChannel> members = RtmClient.JOINED_CHANNELS.get(channelId);
        if (members != null) {
            for (RtmChannel channel : members) {
                if (channel.client != client) {
                    others.add(channel);
                }
            }
        }
        return others;
    }

    private int memberCountLocked() {
        Set<String> users = new HashSet<>();
        List<RtmChannel> members = RtmClient.JOINED_CHANNELS.get(channelId);
        if (members != null) {
            for (RtmChannel channel : members) {
                users.add(String.valueOf(channel.client.loggedInUserId()));
            }
        }
        return users.size();
    }

    private void announce(List<RtmChannel> others, String userId, final boolean joinedNow) {
        final RtmChannelMember member = new Member(userId, channelId);
        final int count;
        List<RtmChannel> everyone = new ArrayList<>(others);
        synchronized (RtmClient.LOCK) {
            count = memberCountLocked();
        }
        if (joinedNow) {
            everyone.add(this);
        }
        for (final RtmChannel other : others) {
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    RtmChannelListener l = other.listener;
                    if (l != null) {
                        if (joinedNow) {
                            l.onMemberJoined(member);
                        } else {
                            l.onMemberLeft(member);
                        }
                    }
                }
            });
        }
        for (final RtmChannel channel : everyone) {
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    RtmChannelListener l = channel.listener;
                    if (l != null) {
                        l.onMemberCountUpdated(count);
                    }
                }
            });
        }
    }

    /**
     * Only handles that joined in this process receive the message, each getting its own copy.
     * Agora RTM sends channel messages through its service to members anywhere.
     */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        final String userId = client.loggedInUserId();
        if (userId == null) {
            RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (message == null) {
            RtmClient.fail(callback, RtmClient.ERR_INVALID_ARGUMENT, "no message");
            return;
        }
        List<RtmChannel> others;
        synchronized (RtmClient.LOCK) {
            if (!joined) {
                others = null;
            } else {
                others = othersLocked();
            }
        }
        if (others == null) {
            RtmClient.fail(callback, ERR_NOT_IN_CHANNEL, "not in channel");
            return;
        }
        final RtmChannelMember from = new Member(userId, channelId);
        for (final RtmChannel other : others) {
            final RtmMessage copy = message.copy();
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    RtmChannelListener l = other.listener;
                    if (l != null) {
                        l.onMessageReceived(copy, from);
                    }
                }
            });
        }
        RtmClient.succeed(callback, null);
    }

    /** Leaves the channel if joined and drops the listener; the handle is unusable after. */
    public void release() {
        leaveQuietly();
        listener = null;
    }

    @Override
    public String toString() {
        return "RtmChannel{" + channelId + "}";
    }

    private static final class Member extends RtmChannelMember {
        private final String userId;
        private final String channelId;

        Member(String userId, String channelId) {
            this.userId = userId;
            this.channelId = channelId;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getChannelId() {
            return channelId;
        }

        @Override
        public String toString() {
            return "RtmChannelMember{" + userId + "@" + channelId + "}";
        }
    }
}
