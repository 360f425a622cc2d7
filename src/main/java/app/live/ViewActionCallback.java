/*
 * Callback for a view's visibility changes and for presses on it.
 */
package app.live;

import android.view.View;

public interface ViewActionCallback {
    void onViewVisibilityChanged(View view, int visibility);

    void onViewPressed(View view);
}
