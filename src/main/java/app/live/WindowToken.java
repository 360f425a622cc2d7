/*
 * Wraps a view's WindowId so that tokens compare and hash by window, and views in the same window
 * give equal tokens.
 */
package app.live;

import android.view.View;
import android.view.WindowId;

public class WindowToken {
  public final WindowId windowId;

  public WindowToken(View view) {
    windowId = view.getWindowId();
  }

  @Override
  public boolean equals(Object that) {
    return (that instanceof WindowToken) && ((WindowToken) that).windowId
        .equals(windowId);
  }

  @Override
  public int hashCode() {
    return windowId.hashCode();
  }
}
