// Stand-in for Agora RTM 1.x RemoteInvitation, in-process, for running under Robolectric.
package io.agora.rtm;

/** A call invitation another client sent to this one. */
public class RemoteInvitation {
    final String callerId;
    final String channelId;
    final String content;
    /** The invitation as the caller sent it, and the manager that received it. */
    final LocalInvitation local;
    final RtmCallManager receiver;
    private String response;

    RemoteInvitation(LocalInvitation local, String callerId, RtmCallManager receiver) {
        this.local = local;
        this.callerId = callerId;
        this.channelId = local.getChannelId();
        this.content = local.getContent();
        this.receiver = receiver;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getContent() {
        return content;
    }

    /** The answer handed back to the caller when this invitation is accepted or refused. */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "RemoteInvitation{callerId='" + callerId + "', channelId='" + channelId + "'}";
    }
}
