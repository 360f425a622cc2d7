// Stand-in for Agora RTC 3.x VideoCanvas, in-process, for running under Robolectric.
package io.agora.rtc.video;

import android.view.View;

/** Where the video of one uid is to be rendered. */
public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
