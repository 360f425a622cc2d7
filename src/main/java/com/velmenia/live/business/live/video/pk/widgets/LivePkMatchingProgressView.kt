/*
 * Draws a rounded track across the full view and, over it, a bar whose width is the progress
 * fraction of the view's width. animateToProgress clamps the target to 0..1. It cancels any
 * running animation and animates over 300 ms from the value currently shown, so a new target
 * continues from wherever the bar stopped.
 */
package com.velmenia.live.business.live.video.pk.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal bar showing how much of the PK matching window is left (0..1). animateToProgress
 * moves the bar from its current value to the new one.
 */
class LivePkMatchingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFF4E8B") }
    private val rect = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    /**
     * For example, a target of 1.5 becomes 1. A call made while an earlier animation is at 0.4
     * then runs from 0.4 to 1.
     */
    fun animateToProgress(target: Float) {
        val to = target.coerceIn(0f, 1f)
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, to).apply {
            duration = 300
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A corner radius of half the height gives both the track and the bar fully rounded ends.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        rect.set(0f, 0f, width * progress, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, barPaint)
    }

    /**
     * Cancelling stops further updates from invalidating a view that is no longer attached.
     */
    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
