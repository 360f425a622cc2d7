// Stand-in for Agora RTM 1.x RtmClientListener, in-process, for running under Robolectric.
package io.agora.rtm;

import java.util.Map;

/**
 * Client events. The connection state is 3 once logged in and 1 after a logout. The connection
 * and token callbacks have empty defaults, so an adapter may leave them out.
 */
public interface RtmClientListener {
    default void onConnectionStateChanged(int state, int reason) {
    }

    /** A peer-to-peer message; peerId is the sender's user id. */
    void onMessageReceived(RtmMessage message, String peerId);

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);

    default void onTokenExpired() {
    }
}
