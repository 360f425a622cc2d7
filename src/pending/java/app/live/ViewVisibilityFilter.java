/*
 * Visibility check for a view. It defers to delegate when one is set; otherwise it tests the view
 * against pivot, and the enabled variant also passes enabled.
 */
package app.live;

import android.graphics.PointF;
import android.view.View;

public class ViewVisibilityFilter implements ViewFilter {

    public boolean enabled = true;
    public ViewFilter delegate;
    public PointF pivot;

    @Override
    public boolean isVisible(View page) {
        if (delegate != null) {
            return delegate.isVisible(page);
        }
        return ViewUtil.isVisible(page, pivot);
    }

    @Override
    public boolean isEnabledVisible(View page) {
        if (delegate != null) {
            return delegate.isEnabledVisible(page);
        }
        return ViewUtil.isEnabledVisible(page, pivot, enabled);
    }
}
