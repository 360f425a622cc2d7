package com.velmenia.live.data.been;

import java.util.List;

// One page of the user's past live sessions (room/history).
public class LiveDataBean {

    public int totalElements;
    public List<ContentBean> content;

    public int getTotalElements() {
        return totalElements;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {

        public long time;      // start, epoch ms
        public int duration;   // minutes

        public long getTime() {
            return time;
        }

        public int getDuration() {
            return duration;
        }
    }
}
