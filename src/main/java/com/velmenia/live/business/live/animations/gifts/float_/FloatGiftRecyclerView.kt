/*
 * Shows a RecyclerView that never scrolls or reacts to touch itself: it neither intercepts nor
 * consumes touch events and stays out of nested scrolling, so gestures go to its item views or
 * other views.
 */
package com.velmenia.live.business.live.animations.gifts.float_

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class FloatGiftRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : RecyclerView(context, attrs) {

    init {
        isNestedScrollingEnabled = false
    }

    /**
     * Returning false leaves every event unconsumed, so dispatch offers it to other views instead
     * of scrolling this list.
     */
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return false
    }
}
