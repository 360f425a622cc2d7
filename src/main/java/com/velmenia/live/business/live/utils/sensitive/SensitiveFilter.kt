package com.velmenia.live.business.live.utils.sensitive

import java.io.BufferedReader

/**
 * A word-list filter: reads one sensitive word a line (blank lines skipped, case kept as given,
 * matching ignores case) and masks every occurrence in a text. Where words overlap at one
 * position the longest one is masked.
 */
class SensitiveFilter(reader: BufferedReader) {

    private val words: Set<String>
    private val maxLength: Int

    init {
        val set = HashSet<String>()
        reader.use { r ->
            r.lineSequence().map { it.trim() }.map { w -> String(CharArray(w.length) { w[it].lowercaseChar() }) }.filter { it.isNotEmpty() }.forEach { set.add(it) }
        }
        words = set
        maxLength = set.maxOfOrNull { it.length } ?: 0
    }

    /**
     * Returns [text] with each character of every sensitive word replaced by [replacement],
     * e.g. with the word "bad": "a bad day" -> "a *** day".
     */
    fun filter(text: String, replacement: Char): String {
        if (words.isEmpty() || text.isEmpty()) return text
        val lower = String(CharArray(text.length) { text[it].lowercaseChar() })
        val out = StringBuilder(text)
        var i = 0
        while (i < text.length) {
            var matched = 0
            var len = minOf(maxLength, text.length - i)
            while (len > 0) {
                if (words.contains(lower.substring(i, i + len))) {
                    matched = len
                    break
                }
                len--
            }
            if (matched > 0) {
                for (k in i until i + matched) out.setCharAt(k, replacement)
                i += matched
            } else {
                i++
            }
        }
        return out.toString()
    }
}
