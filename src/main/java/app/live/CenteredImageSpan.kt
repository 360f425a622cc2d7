/*
 * Draws a bitmap inside a line of text so that it sits vertically centred on the text around it.
 * The text layout calls getSize to size the span, and getSize also rewrites the line's font
 * metrics so the line is tall enough for the image. The text layout then calls draw, which places
 * the image around the midpoint between the font's ascent and descent.
 */
package app.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

class CenteredImageSpan(context: Context, res: Bitmap) : ImageSpan(context, res) {

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = this.drawable
        val metrics = paint.fontMetricsInt
        // y is the baseline and ascent is negative, so the first term is the text's vertical
        // midpoint; subtracting half of bounds.bottom centres the image there. For example, y=100,
        // ascent=-30, descent=10 and bounds.bottom=40 give (200-20)/2-20=70, so the image covers
        // 70..110 around the midpoint 90.
        val transY = (y + y + metrics.descent + metrics.ascent) / 2 - drawable.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?
    ): Int {
        val drawable = this.drawable
        val rect = drawable.bounds

        if (fmi != null) {
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.bottom - fmPaint.top
            val drHeight = rect.bottom - rect.top
            // Splits the image height around a point a quarter of the font height above the
            // baseline. For example, drHeight=40 and fontHeight=40 give ascent -30 and descent 10,
            // so the line spans exactly the 40px image.
            val offset = drHeight / 2 - fontHeight / 4
            fmi.ascent = -(drHeight / 2 + fontHeight / 4)
            fmi.top = fmi.ascent
            fmi.bottom = offset
            fmi.descent = fmi.bottom
        }

        // The span's advance width is the right edge of the drawable's bounds.
        return rect.right
    }
}
