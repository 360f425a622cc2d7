/*
 * Draws parallel diagonal stripes across the view's height, all using one shared gradient paint.
 * onSizeChanged sets how many stripes to draw and rebuilds the gradient for the new height. onDraw
 * then translates the canvas for each stripe and reuses the same line shape and paint.
 */
package com.velmenia.live.business.live.video.mic

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.parseColor

/**
 * 斜向斑马条纹效果
 */
class LiveLinkMicLeavingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * This gradient uses the height at the moment of first access. Once the paint exists,
     * onSizeChanged swaps in a fresh gradient instead.
     */
    private val gradientLazy = lazy {
        LinearGradient(0f, 0f, endX, height.toFloat(), parseColor("#ffe86c"), parseColor("#00ff5b65"), Shader.TileMode.CLAMP)
    }

    private val gradient by gradientLazy

    private val paintLazy = lazy {
        Paint()
            .apply {
                isAntiAlias = true
                strokeWidth = 12.dp2px().toFloat()
                shader = gradient
            }
    }

    private val paint by paintLazy

    private val lineWidthLazy = lazy { 12.dp2px() }

    private val lineWidth by lineWidthLazy

    private val intervalLazy = lazy { 12.dp2px() }

    private val interval by intervalLazy

    /**
     * This value is negative, so each stripe slants down and to the left.
     */
    private val endXLazy = lazy { -(lineWidth + 2 * interval.toFloat()) }

    private val endX by endXLazy

    private var lineCount = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (count in 0 until lineCount) {
            canvas.save()
            // Stripe starts are two gaps apart. The shader moves with the canvas, so every stripe
            // shows the same gradient.
            canvas.translate(lineWidth + interval * count * 2f, 0f)
            canvas.drawLine(0f, 0f, endX, height.toFloat(), paint)
            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Example with a 36px width and gap: a 720px width gives 720 / 72 + 10 = 20 stripes.
        lineCount = w / (lineWidth + interval) + 10
        if (paintLazy.isInitialized()) {
            paint.shader = LinearGradient(0f, 0f, endX, h.toFloat(), parseColor("#ffe86c"), parseColor("#00ff5b65"), Shader.TileMode.CLAMP)
        }

    }

}
