/*
 * Callback pair that receives the view which was shown or hidden.
 */
package app.live;

import android.view.View;

public interface VisibilityListener {
    void onShow(View v);
    void onHide(View v);
}
