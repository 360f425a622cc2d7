// Stand-in for Agora RTC 3.x ChannelMediaInfo, in-process, for running under Robolectric.
package io.agora.rtc.video;

/** One channel of a media relay: its name, token and the uid used in it. */
public class ChannelMediaInfo {
    public String channelName;
    public String token;
    public int uid;

    public ChannelMediaInfo(String channelName, String token, int uid) {
        this.channelName = channelName;
        this.token = token;
        this.uid = uid;
    }
}
