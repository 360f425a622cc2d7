/*
 * Draws a gradient-filled circle that pulses with a seat's loudness. setVolume maps a level to a
 * target scale and animates scale toward it. Each animation step invalidates, so onDraw scales the
 * circle around the center computed in onSizeChanged.
 */
package com.velmenia.live.business.live.multiaudio.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.live.ImageUtils
import kotlin.math.max
import kotlin.math.min

class SeatVolumeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): View(context, attrs) {

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }

    private val interpolator = DecelerateInterpolator(2f)

    private val radius = ImageUtils.dimenToPx(28, context).toFloat()
    private var center = 0f

    private var gradient: RadialGradient? = null

    private var scale = 1f

    private val maxVolume = 200

    /**
     * Reference level for relative loudness: it starts at 100 and stays within 10..200.
     */
    private var smoothedVolume = maxVolume / 2

    private var targetScale = 1f
    private var animator: ValueAnimator? = null


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops further updates from invalidating a view no longer in a window.
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        paint.shader = gradient

        canvas.save()
        canvas.scale(scale, scale, center, center)
        canvas.drawCircle(center, center, radius,  paint)
        canvas.restore()
    }

    // Keep the view square, sized by its width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        center = w / 2f
        // Only the center follows the new width; the radius is fixed at construction.
        gradient = RadialGradient(center, center, radius, intArrayOf(0x33000000, 0x88ffffff.toInt()), null, Shader.TileMode.CLAMP)
    }

    fun setVolume(volume: Int) {

        val level = min(maxVolume, max(0, volume))

        // Adapt the reference level so the pulse follows relative loudness
        if (level < smoothedVolume) {
            smoothedVolume = max(10, smoothedVolume / 2)
        } else if (level > smoothedVolume) {
            smoothedVolume = min(maxVolume, smoothedVolume * 2)
        }

        // Integer division makes the ratio 0 or 1, so the scale is 1 or 1.3. Level 30 with
        // reference 100 halves it to 50, and 30/50 = 0 gives 1. Level 50 gives 50/50 = 1, so 1.3.
        val nextScale = 1 + 0.3f * min(1, level / smoothedVolume)

        if (nextScale == targetScale) return
        targetScale = nextScale

        animator?.cancel()
        // Starting from the current scale, even mid-animation, avoids a jump; cancelling first
        // keeps two animators from writing scale.
        animator = ValueAnimator.ofFloat(scale, nextScale).apply {
            interpolator = this@SeatVolumeView.interpolator
            duration = 800
            addUpdateListener { applyScale(it.animatedValue as Float) }
        }
        animator?.start()
    }

    private fun applyScale(value: Float) {
        scale = value
        invalidate()
    }
}
