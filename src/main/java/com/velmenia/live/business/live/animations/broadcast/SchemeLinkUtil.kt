/*
 * Turns message text marked up as [A|B] into a styled CharSequence, where A is the shown text and
 * B either loads an icon image or sets a text colour. formatMultiLines styles each line on its own
 * with applyColorMarkup, which cuts the text around each match and asks createMessageSpan for the
 * span. Icon loading blocks the calling thread, so asyncRegexMessageMultiLines runs the work in
 * the background and returns the result on the main thread.
 */
package com.velmenia.live.business.live.animations.broadcast

import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import com.bumptech.glide.Glide
import com.velmenia.live.core.utils.getAppContext as appContext
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.runOnIO as runInBackground
import com.velmenia.live.core.utils.runOnUiThread as runOnMainThread
import app.live.CenteredImageSpan as BitmapImageSpan
import app.live.Spanny
import java.util.concurrent.ExecutionException

//标记格式为 [A|B]，A是显示的文字，B以http开头时是图标链接，以color开头时是文字颜色
object SchemeLinkUtil {

    /**
     * Each line is styled on its own and the lines are joined again with "\n", so the line count
     * is kept; a null message gives an empty Spanny.
     */
    fun formatMultiLines(message: String?): CharSequence {
        val result = Spanny()
        message?.split("\n".toRegex())?.forEachIndexed { index, s ->
            val line = applyColorMarkup(s)
            if (index != 0) result.append("\n")
            result.append(line)
        }
        return result
    }

    /**
     * 特定格式 [A|B]，A是內容，B二選一是圖標地址（http開頭）或者顔色標識（color開頭），前者用於加載圖標，後者顔色用於設置文字顔色
     */
    fun applyColorMarkup(text: String?): CharSequence {
        if (text == null) return ""
        val result = Spanny()
        try {
            // The lazy groups make each match stop at the first "|" and the first "]" after it.
            // For "a [Bob|colorC] b", group 1 is "Bob" and group 2 is "colorC".
            val matcher = "\\[(.+?)\\|(.+?)]".toRegex().findAll(text)
            val matchs = arrayListOf<MatchResult>()
            matcher.toList().forEach { r ->
                if (r.groupValues.size == 3) matchs.add(r)
            }
            var start = 0
            matchs.forEach { r ->
                val width = r.groups[0]?.range
                width?.run {
                    // 正文
                    val plain = text.substring(start, first)
                    result.append(plain)
                    // range.last is inclusive, so the plain text that follows starts one character
                    // after the closing "]".
                    start = last + 1
                    // 内容or菜单内容
                    val iconContent = r.groups[1]?.value?.trim() ?: ""
                    // 颜色or图标标记
                    val colorImagePath = r.groups[2]?.value?.trim() ?: ""
                    // If loading or parsing fails, the content is still shown, only without
                    // styling.
                    val span = try { createMessageSpan(colorImagePath) } catch (e: Exception) { e.printStackTrace(); null }
                    if (span != null) result.append(iconContent, span)
                    else result.append(iconContent)
                }
            }
            // Whatever follows the last match is appended; min() keeps the substring start within
            // the text.
            val end = text.substring(Math.min(start, text.length))
            result.append(end)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Whitespace at either end of the whole result is removed, including any left around a
        // marker.
        return result.trim()
    }

    /**
     * 在后台线程格式化多行消息，完成后在主线程回调结果。
     */
    fun asyncRegexMessageMultiLines(input: String?, callback: (CharSequence) -> Unit) {
        // Styling must run off the main thread, because createMessageSpan waits for Glide's get()
        // to return the bitmap.
        runInBackground {
            val result = formatMultiLines(input)
            runOnMainThread { callback.invoke(result) }
        }
    }

    /**
     * 以http开头时加载图标作为图片样式，以color开头时解析其后的颜色作为文字颜色，其他返回null
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun createMessageSpan(colorOrImage: String): CharacterStyle? {
        when {
            colorOrImage.startsWith("http") -> {
                // The icon is requested as a square of dp2px(26) on both sides, and get() blocks
                // until the bitmap arrives or the load fails.
                val radius = dp2px(26)
                return BitmapImageSpan(appContext(), Glide.with(appContext()).asBitmap().load(colorOrImage).submit(radius, radius).get())
            }
            colorOrImage.startsWith("color") -> {
                // Everything after the "color" prefix is handed to parseColor.
                val color = colorOrImage.substring("color".length)
                return ForegroundColorSpan(parseColor(color))
            }
            else -> return null
        }
    }
}
