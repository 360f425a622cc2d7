/*
 * Callback for a view event with an int code, returning a boolean.
 */
package app.live;

import android.view.View;

public interface ViewEventListener {

    boolean onViewEvent(View v,int what);
}
