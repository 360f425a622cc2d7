package app.live;

import android.graphics.Bitmap;

public interface BitmapsCallback extends ResultCallback2 {
        /**
         * Delivers a success flag, the loaded bitmaps and any error.
         */
        void onBitmapsLoaded(boolean success, Bitmap[] bitmaps, Throwable error);
    }
