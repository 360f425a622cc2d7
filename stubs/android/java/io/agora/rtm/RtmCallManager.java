// Stand-in for Agora RTM 1.x RtmCallManager, in-process, for running under Robolectric.
package io.agora.rtm;

import io.agora.rtc.MainThread;
import java.util.ArrayList;
import java.util.List;

/**
 * Call invitations between the clients of this process. Sending needs a logged-in client; the
 * callback succeeds, then the callee clients (those logged in as the callee id) get
 * onRemoteInvitationReceived and the caller onLocalInvitationReceivedByPeer, or, with no callee
 * online, the caller gets onLocalInvitationFailure(invitation, 1). Accepting, refusing and
 * cancelling always succeed and tell both sides.
 */
public class RtmCallManager {
    private static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;

    private final RtmClient client;
    private volatile RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    private interface Event {
        void deliver(RtmCallEventListener listener);
    }

    private static void post(final RtmCallManager manager, final Event event) {
        if (manager == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                RtmCallEventListener l = manager.listener;
                if (l != null) {
                    event.deliver(l);
                }
            }
        });
    }

    /** An invitation to calleeId; null for an empty id. */
    public LocalInvitation createLocalInvitation(String calleeId) {
        if (calleeId == null || calleeId.isEmpty()) {
            return null;
        }
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        String callerId = client.loggedInUserId();
        if (callerId == null) {
            RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (invitation == null) {
            RtmClient.fail(callback, RtmClient.ERR_INVALID_ARGUMENT, "no invitation");
            return;
        }
        final List<RemoteInvitation> received = new ArrayList<>();
        synchronized (RtmClient.LOCK) {
            invitation.sender = this;
            for (RtmClient other : RtmClient.CLIENTS) {
                if (invitation.calleeId.equals(other.loggedInUserId())) {
                    RemoteInvitation remote = new RemoteInvitation(invitation, callerId, other.getRtmCallManager());
                    invitation.delivered.add(remote);
                    received.add(remote);
                }
            }
        }
        RtmClient.succeed(callback, null);
        // Invitations never expire here and sit until answered or cancelled, unlike the Agora
        // service, which fails an unanswered invitation with an expiry error after a time.
        if (received.isEmpty()) {
            post(this, new Event() {
                @Override
                public void deliver(RtmCallEventListener l) {
                    l.onLocalInvitationFailure(invitation, LOCAL_INVITATION_ERR_PEER_OFFLINE);
                }
            });
            return;
        }
        for (final RemoteInvitation remote : received) {
            post(remote.receiver, new Event() {
                @Override
                public void deliver(RtmCallEventListener l) {
                    l.onRemoteInvitationReceived(remote);
                }
            });
        }
        post(this, new Event() {
            @Override
            public void deliver(RtmCallEventListener l) {
                l.onLocalInvitationReceivedByPeer(invitation);
            }
        });
    }

    public void acceptRemoteInvitation(final RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, callback, true);
    }

    public void refuseRemoteInvitation(final RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, callback, false);
    }

    private void answer(final RemoteInvitation invitation, ResultCallback<Void> callback, final boolean accepted) {
        if (invitation == null) {
            RtmClient.fail(callback, RtmClient.ERR_INVALID_ARGUMENT, "no invitation");
            return;
        }
        RtmClient.succeed(callback, null);
        post(this, new Event() {
            @Override
            public void deliver(RtmCallEventListener l) {
                if (accepted) {
                    l.onRemoteInvitationAccepted(invitation);
                } else {
                    l.onRemoteInvitationRefused(invitation);
                }
            }
        });
        final String response = invitation.getResponse();
        post(invitation.local.sender, new Event() {
            @Override
            public void deliver(RtmCallEventListener l) {
                if (accepted) {
                    l.onLocalInvitationAccepted(invitation.local, response);
                } else {
                    l.onLocalInvitationRefused(invitation.local, response);
                }
            }
        });
    }

    public void cancelLocalInvitation(final LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            RtmClient.fail(callback, RtmClient.ERR_INVALID_ARGUMENT, "no invitation");
            return;
        }
        List<RemoteInvitation> delivered;
        synchronized (RtmClient.LOCK) {
            delivered = new ArrayList<>(invitation.delivered);
        }
        RtmClient.succeed(callback, null);
        post(this, new Event() {
            @Override
            public void deliver(RtmCallEventListener l) {
                l.onLocalInvitationCanceled(invitation);
            }
        });
        for (final RemoteInvitation remote : delivered) {
            post(remote.receiver, new Event() {
                @Override
                public void deliver(RtmCallEventListener l) {
                    l.onRemoteInvitationCanceled(remote);
                }
            });
        }
    }
}
