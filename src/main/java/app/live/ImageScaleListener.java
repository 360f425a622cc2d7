package app.live;

import android.widget.ImageView;

public interface ImageScaleListener {

    /**
     * Called with the view's new horizontal and vertical scale.
     */
    void onScaleChanged(ImageView view, float scaleX, float scaleY);

}
