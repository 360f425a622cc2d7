/*
 * Uses its own drawMatrix as the image matrix and tracks zoom relative to the fitted scale.
 * fitImage resets the matrix to fit and centre whenever the bitmap or the view size changes.
 * zoomBy and the scroll handler post changes onto the matrix. applyMatrix then keeps a side larger
 * than the view covering it and centres a smaller one, before handing the matrix to the ImageView.
 * imageRect maps the drawable bounds through the matrix, both for that clamping and for the
 * pager's scroll check.
 */
package com.velmenia.live.widgets.photogallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * The zoomable image of a gallery page. With scale type MATRIX a new bitmap is fitted and centred;
 * a pinch zooms between 1x and 4x, a double tap toggles 1x/2x, a drag pans a zoomed image, and a
 * single tap is a click. canScrollHorizontally tells the pager whether a drag can still pan.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val drawMatrix = Matrix()
    private var baseScale = 1f
    /**
     * zoom is relative to baseScale: 1 is the fitted size, and the image is drawn at baseScale
     * times zoom.
     */
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // At any zoom above 1, a double tap returns to 1x (3x gives a factor of 1/3). At 1x it
            // doubles to 2x.
            zoomBy(if (zoom > 1f) 1f / zoom else 2f, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At the fitted size a drag does not pan, so the image stays centred.
            if (zoom <= 1f) return false
            // distanceX is the previous position minus the new one, so it is negated to move the
            // image with the finger.
            drawMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without the MATRIX scale type or a drawable, touches go to the ImageView as usual and no
        // gesture runs.
        if (scaleType != ScaleType.MATRIX || drawable == null) {
            return super.onTouchEvent(event)
        }
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    override fun canScrollHorizontally(direction: Int): Boolean {
        val rect = imageRect() ?: return false
        // The half-pixel margin stops rounding from reporting scroll room on an image that exactly
        // fits the view.
        return if (direction < 0) rect.left < -0.5f else rect.right > width + 0.5f
    }

    /** Fits the drawable inside the view and centres it (zoom 1x). */
    private fun fitImage() {
        val d = drawable ?: return
        if (scaleType != ScaleType.MATRIX || width == 0 || height == 0) return
        val dw = d.intrinsicWidth.toFloat()
        val dh = d.intrinsicHeight.toFloat()
        if (dw <= 0f || dh <= 0f) return
        // The smaller ratio fits the whole image. A 2000x1000 bitmap in a 1000x1000 view gets 0.5,
        // is drawn at 1000x500, and is then moved down 250 to centre it.
        baseScale = minOf(width / dw, height / dh)
        zoom = 1f
        drawMatrix.reset()
        drawMatrix.postScale(baseScale, baseScale)
        drawMatrix.postTranslate((width - dw * baseScale) / 2f, (height - dh * baseScale) / 2f)
        imageMatrix = drawMatrix
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        // The new zoom is kept within 1..4, and the matrix is scaled by only the step actually
        // allowed. At 3x, a pinch factor of 2 targets 4x, so f is 4/3.
        val target = (zoom * factor).coerceIn(MIN_ZOOM, MAX_ZOOM)
        val f = target / zoom
        zoom = target
        drawMatrix.postScale(f, f, focusX, focusY)
        applyMatrix()
    }

    /** Keeps the image over the view: centred along a side it does not fill, edge to edge otherwise. */
    private fun applyMatrix() {
        val rect = imageRect()
        if (rect != null) {
            val dx = when {
                // A side narrower than the view is centred. A wider side is shifted only when one
                // of its edges has come inside the view, so a left edge at 40 moves the image by
                // -40.
                rect.width() <= width -> (width - rect.width()) / 2f - rect.left
                rect.left > 0 -> -rect.left
                rect.right < width -> width - rect.right
                else -> 0f
            }
            val dy = when {
                rect.height() <= height -> (height - rect.height()) / 2f - rect.top
                rect.top > 0 -> -rect.top
                rect.bottom < height -> height - rect.bottom
                else -> 0f
            }
            drawMatrix.postTranslate(dx, dy)
        }
        imageMatrix = drawMatrix
    }

    private fun imageRect(): RectF? {
        val d = drawable ?: return null
        if (scaleType != ScaleType.MATRIX) return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        // Mapping the drawable's own bounds through the current matrix gives where it is drawn, in
        // view coordinates.
        drawMatrix.mapRect(rect)
        return rect
    }

    companion object {
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 4f
    }
}
