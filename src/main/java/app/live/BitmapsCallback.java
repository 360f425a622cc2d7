/*
 * Reports a bitmap load's outcome: success flag, bitmaps and any error.
 */
package app.live;

import android.graphics.Bitmap;

public interface BitmapsCallback {
        void onBitmapsLoaded(boolean success, Bitmap[] bitmaps, Throwable error);
    }
