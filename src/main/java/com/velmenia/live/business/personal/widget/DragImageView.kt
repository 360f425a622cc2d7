/*
 * Lets a rounded image view be dragged around its parent during a touch gesture and then snap back
 * to where it was. onMeasure caches the view's measured size and the screen size, and onTouchEvent
 * uses those cached values to keep the view on screen while it moves. On release, the
 * straight-line distance between the raw down and up points decides whether the gesture counts as
 * a drag or a click. An attached DragListener is told when a touch starts, each time the view
 * moves, and whether the gesture ended as a drag or not.
 */
package com.velmenia.live.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.makeramen.roundedimageview.RoundedImageView
import kotlin.math.abs
import kotlin.math.sqrt
import com.velmenia.live.core.utils.getScreenWidth

class DragImageView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, defStyle: Int = 0)
    : RoundedImageView(context, set, defStyle) {

    /**
     * Raw (screen) coordinates of the gesture's down and up points, used only for the
     * drag-or-click distance on release.
     */
    var downRawX = 0f
    var downRawY = 0f
    var upRawX = 0f
    var upRawY = 0f

    /**
     * Touch point inside the view at the down event; later move events are measured from it.
     */
    var downX = 0f
    var downY = 0f

    var screenWidth = 0
    var screenHeight = 0

    /**
     * When false, every touch event is passed to performClick and not consumed.
     */
    var canDrag = true
    var realWidth = 0
        private set
    var realHeight = 0
        private set

    /**
     * Bounds at the down event, restored once the gesture ends.
     */
    private var originalLeft = 0
    private var originalRight = 0
    private var originalTop = 0
    private var originalBottom = 0

    private var dragListener: DragListener? = null

    fun setmDragListener(mDragListener: DragListener) {
        dragListener = mDragListener
    }

    /**
     * onDragStart is called with true and zeros on the down event, and with false and the view's
     * last centre after a drag.
     */
    interface DragListener {
        fun onDragStart(isStart: Boolean, centerX: Int, centerY: Int)
        fun onDragMove(bottom: Int)
        fun onDragEnd()
    }

    /**
     * The cached sizes are read by onTouchEvent, so that method depends on a measure pass having
     * run first.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        realWidth = measuredWidth
        realHeight = measuredHeight
        screenWidth = getScreenWidth()
        screenHeight = resources.displayMetrics.heightPixels
    }

    /**
     * Returning true from the down event keeps the later move and up events coming to this view.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!isEnabled || !canDrag) {
            performClick()
            return false
        }
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                originalLeft = left
                originalRight = left + realWidth
                originalTop = top
                originalBottom = top + realHeight

                downRawX = e.rawX
                downRawY = e.rawY

                dragListener?.onDragStart(true, 0, 0)
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = e.x
                val moveY = e.y

                val xx = moveX - downX
                val yy = moveY - downY
                // Ignores jitter: the view moves only when the finger is more than 3 px from the
                // down point on either axis.
                val endWithoutMove = (abs(xx) > 3) || (abs(yy) > 3)
                if (endWithoutMove) {
                    var l = (left + xx).toInt()
                    var r = l + realWidth
                    var t = (top + yy).toInt()
                    var b = t + realHeight

                    // Clamps the box to the screen while keeping its size. For example, with
                    // screenWidth 1080 and realWidth 200, l = 950 gives r = 1150, which becomes r
                    // = 1080 and l = 880.
                    if (l < 0) {
                        l = 0
                        r = realWidth
                    } else if (r > screenWidth) {
                        r = screenWidth
                        l = screenWidth - realWidth
                    }

                    if (t < 0) {
                        t = 0
                        b = realHeight + t
                    } else if (b > screenHeight) {
                        b = screenHeight
                        t = screenHeight - realHeight
                    }
                    layout(l, t, r, b)

                    dragListener?.onDragMove(b)
                }

            }

            MotionEvent.ACTION_CANCEL,

            MotionEvent.ACTION_UP -> {
                isPressed = false

                upRawX = e.rawX
                upRawY = e.rawY

                // Measured in raw coordinates because the view itself has moved, so its local
                // coordinates no longer match the screen.
                val dX = abs(downRawX - upRawX)
                val dY = abs(downRawY - upRawY)
                val dis = sqrt((dX * dX + dY * dY).toDouble())

                // The centre is taken before the view snaps back, so it is the position where the
                // drag ended.
                if (dragListener != null && dis > 10) {
                    val cx = (left + left + realWidth) / 2
                    val cy = (top + top + realHeight) / 2
                    dragListener?.onDragStart(false, cx, cy)
                    isFocusable = false
                    isFocusableInTouchMode = false
                } else {
                    dragListener?.onDragEnd()
                }

                // The snap back happens on every release, so the new position is never kept.
                layout(originalLeft, originalTop, originalRight, originalBottom)

                // Exactly 10 px (for example dX 6 and dY 8) calls onDragEnd but does not click,
                // and still returns true.
                if (dis < 10) {
                    performClick()
                    return false
                }
            }
        }
        return true
    }
}
