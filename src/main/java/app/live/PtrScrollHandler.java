/*
 * Pull-to-refresh helper that lets a refresh begin only when the content view cannot scroll any
 * further up.
 */
package app.live;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class PtrScrollHandler implements PtrHandler {

    public static boolean canScrollUp(View contentView) {
        // Before API 14, canScrollVertically is unavailable, so lists are checked through their
        // rows and other views through their scroll offset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (contentView instanceof AbsListView) {
                AbsListView absListView = (AbsListView) contentView;
                // The list counts as scrolled if its first visible item is past position 0 or its
                // top child sits above the top padding; an empty list counts as not scrolled.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return contentView.getScrollY() > 0;
            }
        } else {
            return contentView.canScrollVertically(-1);
        }
    }

    public static boolean canRefresh(PtrFrameLayout frame, View content, View header) {
        // The frame and header arguments are not used.
        return !canScrollUp(content);
    }
}
