/*
 * A RecyclerView that keeps touch gestures to itself. Each dispatched touch asks the parent not to
 * intercept, and nested scrolling is turned off, so enclosing scrollable containers don't take its
 * scrolls.
 */
package com.velmenia.live.business.live.im

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class IMRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : RecyclerView(context, attributeSet) {

    init {
        isNestedScrollingEnabled = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
