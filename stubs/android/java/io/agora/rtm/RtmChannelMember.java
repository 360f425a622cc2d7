// Stand-in for Agora RTM 1.x RtmChannelMember, in-process, for running under Robolectric.
package io.agora.rtm;

/** A member of a channel: who it is and which channel. */
public abstract class RtmChannelMember {
    public abstract String getUserId();

    public abstract String getChannelId();
}
