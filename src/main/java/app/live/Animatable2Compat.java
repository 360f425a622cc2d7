/*
 * Extends Animatable and offers a listener base whose drawable-change callback does nothing unless
 * overridden.
 */
package app.live;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public interface Animatable2Compat extends Animatable {

    public static abstract class DrawableListener {
        public void onDrawableChanged(Drawable drawable) {
        }
    }

}
