/*
 * Draws a white ring arc that grows clockwise from the top as progress goes from 0 to 1. start
 * drives progress with a linear ValueAnimator over the given duration and redraws on every frame.
 * Calling start again cancels the running animation first. reset stops the animation and clears
 * the ring.
 */
package com.velmenia.live.business.square.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** A ring that fills once over the given time (the time left to answer a call). */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }
    private val oval = RectF()
    private var animator: ValueAnimator? = null

    /** 0..1 of the ring drawn. */
    var progress = 0f
        private set

    fun start(durationMillis: Long) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun reset() {
        animator?.cancel()
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke keeps the whole 6px stroke inside the view; the oval starts
        // 3px in from each edge.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        // An angle of -90 degrees starts the arc at 12 o'clock. A progress of 0.25 sweeps 90
        // degrees, a quarter of the ring.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint)
    }
}
