package com.velmenia.live.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text piece by piece: append(text) starts a piece, and setForegroundColor(color)
 * colours the piece appended last. build() and create() both return the text built so far.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var pieceStart = 0

    fun append(text: CharSequence): SpanUtils {
        pieceStart = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        if (builder.length > pieceStart) {
            builder.setSpan(ForegroundColorSpan(color), pieceStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun build(): SpannableStringBuilder = builder

    fun create(): SpannableStringBuilder = builder
}
