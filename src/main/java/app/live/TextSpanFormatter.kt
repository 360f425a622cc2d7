/*
 * Builds a two-line span of a number over a label, colouring the number and sizing it at 18 sp
 * scaled by the app's display metrics. The label keeps default styling.
 */
package app.live

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import com.velmenia.live.core.utils.getAppContext

object TextSpanFormatter {
    fun buildSpan(num: String, type: String): SpannableString {
        val s = "$num\n$type"
        val spannableString = SpannableString(s)
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#000004")),
            0,
            num.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(18f.toScaledPixels().toInt(), false),
            0, num.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Converts sp to pixels with scaledDensity, so the result follows the user's font scale.
     */
    fun Float.toScaledPixels(): Float {
        return this * getAppContext().resources.displayMetrics.scaledDensity
    }

}
