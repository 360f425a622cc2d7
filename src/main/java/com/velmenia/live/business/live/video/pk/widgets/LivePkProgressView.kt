/*
 * Draws a horizontal bar split at the fraction progress of the view width. The left bitmap fills
 * the part before the split and the right bitmap fills the rest, while an indicator bitmap is
 * centred on the split. updateProgress turns a left score and a total into a fraction through
 * computeProgress, then animates toward it over 300 ms. Each frame goes through setProgress, which
 * stores the value and redraws. Both bitmaps stretch over the whole view, and clipping alone
 * decides how much of each shows.
 */
package com.velmenia.live.business.live.video.pk.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.graphics.drawable.toBitmap
import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.getScaledDrawable
import kotlin.math.max
import kotlin.math.min

class LivePkProgressView: View {
    constructor(context: Context): this(context, null)

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    private val leftProgress by lazy { getScaledDrawable(R.mipmap.live_pking_left)!!.toBitmap(config = Bitmap.Config.ARGB_4444) }
    private val rectLeft by lazy { Rect(0, 0, leftProgress.width, leftProgress.height) }
    private val rectLeftDest by lazy { Rect() }
    private val rightProgress by lazy { getScaledDrawable(R.mipmap.live_pking_right)!!.toBitmap(config = Bitmap.Config.ARGB_4444) }
    private val rectRight by lazy { Rect(0, 0, rightProgress.width, rightProgress.height) }
    private val rectRightDest by lazy { Rect() }
    private val indicator by lazy { getScaledDrawable(R.mipmap.live_pking_indicator)!!.toBitmap(config = Bitmap.Config.ARGB_4444) }
    private val indicatorHalfWidth by lazy { indicator.width / 2F }
    private val paint by lazy { Paint() }
    private val adInterpolator by lazy { AccelerateDecelerateInterpolator() }
    // Smallest share either side keeps while both sides have a value
    private val threshold = 0.05F
    /**
     * Fraction of the width given to the left side, kept in 0..1; starting at 0.5 shows an even
     * split before any score arrives.
     */
    private var progress = 0.5F
    private var animator: ValueAnimator? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        logger.v("onDraw $progress $width $height")
        if (null != canvas) {
            // Example: progress 0.3 at width 200 gives pos 60, so the left bitmap shows in [0,60)
            // and the right in [60,200).
            val pos = (progress * width).toInt()
            canvas.save()
            canvas.clipRect(0, 0, pos, height)
            canvas.drawBitmap(leftProgress, rectLeft, rectLeftDest, paint)
            canvas.restore()
            canvas.save()
            canvas.clipRect(pos, 0, width, height)
            canvas.drawBitmap(rightProgress, rectRight, rectRightDest, paint)
            canvas.restore()
            // The indicator is skipped at exactly 0 or 1, when one side fills the whole bar.
            progress.takeIf { it > 0 && it < 1 }?.also {
                canvas.drawBitmap(indicator, pos - indicatorHalfWidth, 0F, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var h = dpToPx(24)
        // The width spec passes through unchanged, but any height the parent offers is replaced by
        // exactly 24 dp.
        val hms = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, hms)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        logger.v("onSizeChanged $w $h")
        // Destinations cover the full view, so each bitmap is scaled to the whole bar before
        // clipping.
        rectLeftDest.set(0, 0, w, h)
        rectRightDest.set(0, 0, w, h)
    }

    fun updateProgress(left: Int, total: Int) {
        // A new animation starts from the current progress, which is wherever the cancelled one
        // stopped.
        animator?.cancel()
        val value = computeProgress(left, total)
        logger.v("updateProgress value $value left $left total $total")
        animator = ValueAnimator.ofFloat(progress, max(0F, min(1F, value))).apply {
            duration = 300
            interpolator = adInterpolator
            addUpdateListener {
                setProgress(it.animatedValue as Float)
            }
        }
        animator?.start()
    }

    /**
     * Example: left 3 of total 100 gives 0.03, raised to 0.05; left 0 with total 10 gives 0; left
     * 10 of 10 gives 1; both zero gives 0.5.
     */
    fun computeProgress(left: Int, total: Int): Float {
        if (left <= 0 && total <= 0) return 0.5F
        if (left <= 0) return 0F
        if (left >= total) return 1F
        return max(threshold, min(1 - threshold, left * 1F / total))
    }

    private fun setProgress(value: Float) {
        progress = value
        invalidate()
    }

    fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }
}
