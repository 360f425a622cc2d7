package com.velmenia.live.ui.room_animation;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/** One like heart of the room; the pool hands out idle hearts and marks them busy while they fly. */
public class HeartView extends AppCompatImageView {

    private boolean idle = true;

    public HeartView(Context context) {
        super(context);
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }
}
