// Stand-in for Agora RTC 3.x ChannelMediaRelayConfiguration, in-process, for running under Robolectric.
package io.agora.rtc.video;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The source channel and the destination channels of a media relay. */
public class ChannelMediaRelayConfiguration {
    private ChannelMediaInfo srcInfo;
    private final Map<String, ChannelMediaInfo> destInfos = new LinkedHashMap<>();

    public void setSrcChannelInfo(ChannelMediaInfo srcInfo) {
        this.srcInfo = srcInfo;
    }

    public void setDestChannelInfo(String channelName, ChannelMediaInfo destInfo) {
        destInfos.put(channelName, destInfo);
    }

    public ChannelMediaInfo getSrcChannelMediaInfo() {
        return srcInfo;
    }

    public Map<String, ChannelMediaInfo> getDestChannelMediaInfos() {
        return Collections.unmodifiableMap(destInfos);
    }
}
