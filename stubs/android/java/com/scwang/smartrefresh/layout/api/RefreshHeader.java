// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader (not
// served by any registry here).
//
// The app's two headers implement the callbacks under different names: one uses onInitialized,
// onMoving, onReleased, onStartAnimation, onHorizontalDrag and isHorizontalDragSupported, the
// other onHeaderAttach, onPullMove, onStartRefresh, startLoadingAnimation, onScrollOffset and
// isSupportHorizontalDrag. Both sets are declared; the layout calls the first name of each pair,
// whose default hands the call to the second, so a header that overrides either name is reached.
package com.scwang.smartrefresh.layout.api;

import android.view.View;


import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshHeader {

    /** The view the layout places above its content. */
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState,
                        RefreshState newState);

    /** Called when the refresh ends; returns how many ms the layout waits before it closes. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    /** Called once the header's height is known. */
    default void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        onHeaderAttach(kernel, height, maxDragHeight);
    }

    default void onHeaderAttach(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    /** Called on each change of the pull offset, while dragging and while the layout moves by itself. */
    default void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        onPullMove(isDragging, percent, offset, height, maxDragHeight);
    }

    default void onPullMove(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    /** Called when a pull is released past the header height (or autoRefresh starts one). */
    default void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        onStartRefresh(refreshLayout, height, maxDragHeight);
    }

    default void onStartRefresh(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    /** Called when the refreshing state begins. */
    default void onStartAnimation(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        startLoadingAnimation(refreshLayout, height, maxDragHeight);
    }

    default void startLoadingAnimation(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    default void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        onScrollOffset(percentX, offsetX, offsetMax);
    }

    default void onScrollOffset(float percentX, int offsetX, int offsetMax) {
    }

    default boolean isSupportHorizontalDrag() {
        return isHorizontalDragSupported();
    }

    default boolean isHorizontalDragSupported() {
        return false;
    }
}
