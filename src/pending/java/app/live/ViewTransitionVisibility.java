/*
 * Sets a view's visibility through View.setTransitionVisibility, except on API 28, where the
 * superclass handles it. The first NoSuchMethodError clears the static flag, and from then on
 * calls outside API 28 change nothing, for every instance.
 */
package app.live;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class ViewTransitionVisibility extends ViewTransitionBase {

    public static boolean transitionSupported = true;

    @SuppressLint("NewApi")
    @Override
    public void setVisibility(View view, int value) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            super.setVisibility(view, value);
        } else if (transitionSupported) {
            try {
                view.setTransitionVisibility(value);
            } catch (NoSuchMethodError e) {
                transitionSupported = false;
            }
        }
    }
}
