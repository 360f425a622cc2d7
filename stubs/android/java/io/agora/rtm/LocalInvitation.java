// Stand-in for Agora RTM 1.x LocalInvitation, in-process, for running under Robolectric.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

/** A call invitation this client sends; made by {@link RtmCallManager#createLocalInvitation}. */
public class LocalInvitation {
    final String calleeId;
    private String channelId;
    private String content;
    /** The manager that sent it and the invitations the callees received, once sent. */
    RtmCallManager sender;
    final List<RemoteInvitation> delivered = new ArrayList<>();

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "LocalInvitation{calleeId='" + calleeId + "', channelId='" + channelId + "'}";
    }
}
