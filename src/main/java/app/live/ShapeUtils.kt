package app.live

import android.graphics.drawable.GradientDrawable

/**
 * Rounded shapes drawn in code instead of drawable resources.
 */
object ShapeUtils {

    /**
     * A gradient from startColor to endColor along orientation, with corner radius in px. A
     * strokeWidth above 0 draws a border of strokeColor that wide (px).
     */
    @JvmStatic
    fun getGradientShape(orientation: GradientDrawable.Orientation, startColor: Int, endColor: Int,
                         radius: Int, strokeColor: Int, strokeWidth: Int): GradientDrawable {
        val drawable = GradientDrawable(orientation, intArrayOf(startColor, endColor))
        drawable.cornerRadius = radius.toFloat()
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    /**
     * A solid rectangle of color with corner radius in px.
     */
    @JvmStatic
    fun createRoundRect(color: Int, radius: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }
}
