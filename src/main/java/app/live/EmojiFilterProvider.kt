/*
 * Builds an InputFilter that replaces a whole inserted chunk with an empty string when any
 * character in it matches the pattern, and otherwise returns null to keep it.
 */
package app.live

import android.text.InputFilter
import java.util.regex.Pattern

object EmojiFilterProvider {

    fun emojiFilter(): InputFilter {
        val pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]")
        return InputFilter { source, _, _, _, _, _ ->
            val emojiMatcher = pattern.matcher(source)
            if (emojiMatcher.find()) {
                ""
            } else null
        }
    }
}
