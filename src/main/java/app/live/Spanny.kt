package app.live

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * A SpannableStringBuilder that appends text together with the spans that cover it.
 */
open class Spanny : SpannableStringBuilder() {
    fun append(text: CharSequence, vararg spans: Any): Spanny {
        val start = length
        append(text)
        spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }
}
