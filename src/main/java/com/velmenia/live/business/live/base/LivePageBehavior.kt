/*
 * Tracks a horizontal page offset for a CoordinatorLayout child and reports it through
 * OffsetListener without moving the child itself. Drags arrive two ways: nested scrolls from
 * descendants, and direct touches that onInterceptTouchEvent claims once a mostly horizontal move
 * passes the touch slop. onTouchEvent turns those touches into the same onStartNestedScroll,
 * onNestedPreScroll and onStopNestedScroll calls. onNestedPreScroll locks each gesture to vertical
 * or horizontal and moves the offset. onStopNestedScroll animates the offset to 0 or minus the
 * layout width through settleHorizontally, then resets the gesture state.
 */
package com.velmenia.live.business.live.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import kotlin.math.abs
import kotlin.math.min

class LivePageBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {
    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Minimum change in pixels from startOffsetX that counts as a deliberate swipe in
     * settleHorizontally. It is compared as a raw value with no dp conversion.
     */
    private val swipeThreshold = 80
    private val dInterpolator by lazy { DecelerateInterpolator() }
    private var offsetListener: OffsetListener? = null
    private var animator: ValueAnimator? = null
    /**
     * Scratch array passed as the consumed argument when touches are replayed as nested
     * pre-scrolls. Its contents are never read back.
     */
    private val scrollConsumed = IntArray(2)
    /**
     * Keeps the animating flag in step with the settle animator. onNestedPreScroll and
     * settleHorizontally both read that flag, so a cancel must clear it as well as a normal end.
     */
    private val animatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator?) {
            animating = false
        }

        override fun onAnimationEnd(animation: Animator?) {
            animating = false
        }

        override fun onAnimationStart(animation: Animator?) {
            animating = true
        }
    }
    /**
     * Offset at the start of the current gesture. The touch path adds its total dx to this value,
     * and settleHorizontally compares it with offsetX to find the swipe direction.
     */
    private var startOffsetX = 0
    private var animating = false
    /**
     * Raw X of the first touch move, with 0 meaning no touch gesture is in progress. A nonzero
     * value also switches onNestedPreScroll to treat dx as a total since touch-down.
     */
    private var touchDownX = 0
    private var lastDx = 0
    private var lastDy = 0
    private var verticalTouching = false
    private var horizontalTouching = false
    private var offsetX = 0

    /**
     * Only logs, but returning true reports the child as changed after every dependency change.
     */
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        logger.info("onDependentViewChanged child ${child.id} dependency ${dependency.id}")
        return true
    }

    /**
     * Accepts every nested scroll on any axis. Cancelling a running settle fires
     * onAnimationCancel, which clears animating, so the new scroll is not swallowed.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        logger.info("$this onStartNestedScroll child ${child.id} directTargetChild ${directTargetChild.id} target ${target.id} axes $axes type $type")
        animator?.cancel()
        startOffsetX = offsetX
        return true
    }

    fun setOffsetListener(listener: OffsetListener?) {
        this.offsetListener = listener
    }

    /**
     * Makes every sibling a dependency of the child.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        logger.info("layoutDependsOn child ${child.id} dependency ${dependency.id}")
        return true
    }

    /**
     * Intercept-only state: where the current move sequence started and whether it has been
     * claimed as a horizontal drag.
     */
    private var downY = 0
    private var downX = 0
    private var dragging = false

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val rawY = ev.rawY.toInt()
                val rawX = ev.rawX.toInt()
                // 0 marks no recorded down position; it is cleared on ACTION_UP or ACTION_CANCEL
                // and after a nested scroll stops.
                if (downY == 0) {
                    downY = rawY
                }
                if (downX == 0) {
                    downX = rawX
                }
                val diffX = abs(downX - rawX)
                val diffY = abs(downY - rawY)
                // Only a mostly horizontal drag below the top strip is intercepted
                if (!dragging && diffX > touchSlop && diffX > diffY && rawY > dp2px(80)) {
                    dragging = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                downX = 0
                downY = 0
            }
        }
        logger.info("onInterceptTouchEvent child [$dragging] ${child.id} ${ev.rawX} ${ev.rawY}")
        // Once true, dragging stays set until up, cancel or a stopped nested scroll, so the rest
        // of the gesture goes to onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        logger.info("onTouchEvent ${ev.actionMasked} child ${child.id} ${ev.rawX} ${ev.rawY}")
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val rawX = ev.rawX.toInt()
                // The first move of a claimed drag starts a pseudo nested scroll, which cancels
                // any settle and records startOffsetX.
                if (touchDownX == 0) {
                    onStartNestedScroll(
                        parent,
                        child,
                        child,
                        child,
                        0,
                        ViewCompat.TYPE_TOUCH
                    )
                    touchDownX = rawX
                }
                // Set before the pre-scroll so a touch-driven drag is always handled as
                // horizontal.
                horizontalTouching = true
                // dx is measured from touch-down, not from the previous event.
                onNestedPreScroll(
                    parent,
                    child,
                    child,
                    touchDownX - rawX,
                    0,
                    scrollConsumed,
                    ViewCompat.TYPE_TOUCH
                )
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onStopNestedScroll(parent, child, child, ViewCompat.TYPE_TOUCH)
            }
        }
        return super.onTouchEvent(parent, child, ev)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        logger.info("onNestedPreScroll [$touchSlop] child [$offsetX] ${child.id} ${child.tag} target ${target.id} ${target.tag} dx $dx dy $dy type $type")
        // While settling, the whole scroll is consumed so the content cannot move under the
        // animation.
        if (animating) {
            consumed[0] = dx
            consumed[1] = dy
            return
        }
        // After a direction is locked, the last deltas are frozen, so the lock holds for the rest
        // of the gesture.
        if (!verticalTouching) {
            lastDy = dy
        }
        if (!horizontalTouching) {
            lastDx = dx
        }
        // The vertical lock is only taken when the page rests at 0 or a full width, so a vertical
        // scroll cannot start mid-swipe.
        if (abs(lastDy) > touchSlop && (offsetX == 0 || abs(offsetX) == coordinatorLayout.width)) {
            verticalTouching = true
        }
        if (!verticalTouching && abs(lastDx) > touchSlop) {
            horizontalTouching = true
        }
        // Until a direction is decided, both axes are consumed. Under a vertical lock, nothing is
        // consumed and the target scrolls normally.
        if (verticalTouching || horizontalTouching) {
            logger.info("onNestedPreScroll verticalTouching $verticalTouching horizontalTouching $horizontalTouching")
            if (horizontalTouching) {
                // The vertical delta is consumed during a horizontal swipe.
                consumed[1] = dy
                // Offset never goes above 0. On the touch path dx is the total since touch-down:
                // start 0, down at 500, now at 700 gives dx -200 and offset -200. From a nested
                // scrolling child dx is a single step and is added to the current offset.
                offsetX = if (touchDownX != 0) min(startOffsetX + dx, 0) else min(offsetX + dx, 0)
                logger.info("xxx offsetX = $offsetX $startOffsetX onNestedPreScroll $dx $dy")
                offsetListener?.onOffsetChanged(offsetX)
            }

        } else {
            consumed[0] = dx
            consumed[1] = dy
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        logger.info("onStopNestedScroll child ${child.id} target ${target.id} type $type")
        // Must run before the reset below, because it reads offsetX and startOffsetX. Clearing the
        // locks lets the next gesture choose its direction again.
        settleHorizontally(coordinatorLayout)
        lastDy = 0
        verticalTouching = false
        lastDx = 0
        horizontalTouching = false
        touchDownX = 0
        downX = 0
        downY = 0
        dragging = false
    }

    /**
     * Flings are not consumed here; settling happens on stop instead.
     */
    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: View, target: View, velocityX: Float, velocityY: Float): Boolean {
        logger.info("onNestedPreFling child ${child.id} target ${target.id} velocityX $velocityX velocityY $velocityY")
        return false
    }

    fun settleHorizontally(layout: CoordinatorLayout) {
        logger.info("handleRealHorizontalFling downX $startOffsetX offsetX $offsetX animating $animating [${layout.width}]")
        // A settle request during a running animation is ignored.
        if (animating) {
            return
        }
        // Example with width 1080: start 0 and offset -150 gives 150 > 80, direction 1 and end
        // -1080. Start -1080 and offset -900 gives -180, direction -1 and end 0. Start 0 and
        // offset -50 gives direction 0, and since -50 is not below -540, the end is 0.
        val direction: Int = if (startOffsetX - offsetX < -swipeThreshold) {
            -1
        } else if (startOffsetX - offsetX > swipeThreshold) {
            1
        } else {
            0
        }
        // Without a clear swipe direction, snap to whichever side is nearer
        val endOffsetX = when {
            direction == 1 -> {
                -layout.width
            }
            direction == -1 -> {
                0
            }
            offsetX < -layout.width / 2 -> {
                -layout.width
            }
            else -> {
                0
            }
        }
        logger.info("handleRealHorizontalFling do sliding direction $direction $offsetX $endOffsetX")
        // Already at the target, so no animation and no listener call are made.
        if (offsetX == endOffsetX) {
            return
        }
        animator?.cancel()
        // Animates over 400 ms with deceleration, writing each frame into offsetX and notifying
        // the listener. The animating flag meanwhile blocks scrolling and further settles.
        ValueAnimator.ofInt(offsetX, endOffsetX).apply {
            duration = 400L
            interpolator = this@LivePageBehavior.dInterpolator
            addListener(animatorListener)
            addUpdateListener {
                this@LivePageBehavior.offsetX = (it.animatedValue as Int)
                logger.info("xxx offsetX = $offsetX  animator")
                offsetListener?.onOffsetChanged(offsetX)
            }
        }.also {
            animator = it
        }
        animator?.start()
    }

    companion object {
        /**
         * Separate logger because from is called without an instance.
         */
        private val logger: DebugLogger by lazy { DebugLogger("LivePageBehavior") }

        /**
         * Returns the LivePageBehavior set on a CoordinatorLayout child's layout params. It
         * returns null, logging the reason, when the view is not such a child or has another
         * behavior.
         */
        fun <V : View> from(view: V): LivePageBehavior? {
            val params: ViewGroup.LayoutParams? = view.layoutParams
            return if (params !is CoordinatorLayout.LayoutParams) {
                logger.error("The view is not a child of CoordinatorLayout $view $params")
                null
            } else {
                val behavior = params.behavior
                if (behavior is LivePageBehavior) {
                    behavior
                } else {
                    logger.error("The view is not associated with LivePageBehavior $view $params")
                     null
                }
            }
        }
    }

    /**
     * Receives the offset in pixels after every drag step and every animation frame. The value is
     * never above 0.
     */
    fun interface OffsetListener {
        fun onOffsetChanged(offset: Int)
    }
}
