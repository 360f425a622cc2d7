package com.velmenia.live.widgets.photogallery

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the photo galleries. While the image of the page shown (primaryItem, set by the
 * adapter) can still scroll in the direction of a horizontal drag, for example a zoomed picture,
 * the drag goes to the image and the pager does not turn the page.
 */
class GalleryViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var primaryItem: View? = null

    private var downX = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                // A drag to the right shows content on the left (direction -1), and the reverse.
                val direction = if (dx > 0) -1 else 1
                if (dx != 0f && primaryItem?.canScrollHorizontally(direction) == true) {
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
