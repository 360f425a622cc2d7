/*
 * Turns message text containing "[text|tag]" markup into a styled CharSequence. The text is split
 * into lines, and each line is scanned for markup. Text outside the markup is copied as it is, and
 * text inside gets spans built from its tag. Image tags block while Glide downloads the image, so
 * asyncRegexMessageMultiLines renders on an IO thread and hands the result back on the UI thread.
 */
package com.velmenia.live.business.live.animations.broadcast

import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import app.live.CenteredImageSpan as BitmapSpan
import app.live.Spanny
import com.bumptech.glide.Glide
import com.velmenia.live.core.utils.getAppContext as appContext
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.runOnUiThread

// Renders "[text|tag]" markup; a tag is an image url, "b", "color..." or "bcolor...".
object SchemeLinkUtils {

    fun asyncRegexMessageMultiLines(input: String?,
                                    callback: (CharSequence) -> Unit) {
        runOnIO {
            val result = renderMultiLines(input)
            runOnUiThread {
                callback(result)
            }
        }
    }

    /**
     * A null source gives an empty result. Every line after the first is preceded by "\n", so
     * "a\nb" becomes "a", "\n", "b".
     */
    fun renderMultiLines(source: String?): CharSequence {
        val sb = Spanny()
        source?.split(Regex("\n"))?.forEachIndexed { index, s ->
            val result = renderTags(s)
            if (index != 0) {
                sb.append("\n")
            }
            sb.append(result)
        }
        return sb
    }

    private fun renderTags(source: String?): CharSequence {
        source ?: return ""
        val sourceLength = source.length
        val sb = Spanny()

        try {
            // The non-greedy groups split "[Hi|b] x [Go|color#f00]" into two matches, ("Hi", "b")
            // and ("Go", "color#f00").
            val matches = Regex("\\[(.+?)\\|(.+?)]").findAll(source).toList().filter { it.groups.size == 3 }
            var index = 0

            matches.forEach { result ->
                result.groups[0]?.range?.run {
                    // Copies the plain text between the end of the previous match and the start of
                    // this one. index then moves past the closing "]".
                    sb.append(source.substring(index, first))
                    index = last + 1

                    val text = result.groups[1]?.value?.trim() ?: ""
                    val tag = result.groups[2]?.value?.trim() ?: ""
                    // If a tag cannot be used, such as an unparsable colour or a failed download,
                    // its text is still kept, just without style.
                    val spans = try {
                        createSpans(tag)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (spans != null) {
                        sb.append(text, *spans.toTypedArray())
                    } else {
                        sb.append(text)
                    }
                }
            }
            // Appends the text after the last match, or the whole line when nothing matched.
            val endSubString = source.substring(kotlin.math.min(index, sourceLength))
            sb.append(endSubString)
        } catch (e: Exception) {
            // The line is returned as far as it was built before the error.
            e.printStackTrace()
        }

        // Leading and trailing whitespace is removed from each line separately.
        return sb.trim()
    }

    private fun createSpans(tag: String): List<CharacterStyle>? {
        // The prefix checks run in order. "bcolor" also starts with "b", so the bold check
        // excludes it. The colour text after "color" (5 chars) or "bcolor" (6 chars) goes to
        // parseColor. Any other tag returns null, which means plain text.
        if (tag.startsWith("http")) {
            val context = appContext()
            val bitmap = Glide.with(appContext())
                .asBitmap()
                .load(tag)
                .submit(dp2px(26), dp2px(26))
                .get()
            return listOf(BitmapSpan(context, bitmap))
        }
        if (tag.startsWith("b") && !tag.startsWith("bcolor")) {
            return listOf(StyleSpan(Typeface.BOLD))
        }
        if (tag.startsWith("color")) {
            val color = tag.substring(5).parseColor()
            return listOf(ForegroundColorSpan(color))
        }
        if (tag.startsWith("bcolor")) {
            val color = tag.substring(6).parseColor()
            return listOf(ForegroundColorSpan(color), StyleSpan(Typeface.BOLD))
        }
        return null
    }
}
