/*
 * A ViewPager whose swipe paging can be switched off. When scrollable is false, it neither
 * intercepts nor handles touch events.
 */
package com.velmenia.live.business.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ScrollableViewPager constructor(
    context: Context, attrs: AttributeSet?
) : ViewPager(context, attrs) {


    /**
     * Setting this to false passes touches through to the child views.
     */
    var scrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            // If the base class throws during interception, the exception is printed and false is
            // returned.
            return scrollable && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }
}
