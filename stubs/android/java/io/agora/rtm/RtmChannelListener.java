// Stand-in for Agora RTM 1.x RtmChannelListener, in-process, for running under Robolectric.
package io.agora.rtm;

import java.util.List;

/**
 * Channel events. onMessageReceived has an empty default, so an adapter that only follows
 * membership may leave it out.
 */
public interface RtmChannelListener {
    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    void onMemberCountUpdated(int memberCount);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);

    /** A message another client in the channel sent; the sender's own message is not echoed. */
    default void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
    }
}
