/*
 * Maps a treasure box level to its animation file URLs on the picture domain, its hint icon and
 * its star and award texts. Levels 2 and 3 get their own resources; any other value, including 0
 * or negative levels, falls back to level 1.
 */
package app.live

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.DrawableRes

import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection

object TreasureBoxHelper {
  /**
   * The file name is appended to Injection.pictureDomain with no separator added, so level 2 gives
   * the domain followed directly by box_level2_to_open.json.
   */
  fun getBoxToOpenPath(level: Int) = Injection.pictureDomain.let {
    when (level) {
      2 -> "${it}box_level2_to_open.json"
      3 -> "${it}box_level3_to_open.json"
      else -> "${it}box_level1_to_open.json"
    }
  }

  fun getBoxPath(level: Int) = Injection.pictureDomain.let {
    when (level) {
      2 -> "${it}box_level2.json"
      3 -> "${it}box_level3.json"
      else -> "${it}box_level1.json"
    }
  }

  @SuppressLint("DefaultLocale")
  fun getStarText(context: Context?, level: Int): String {
    // A null context gives an empty string instead of a text.
    if (context == null) {
      return ""
    }
    var result: String? = null
    // Only levels above 1 in English or Chinese use star2; level 3 in English gives "3 " plus
    // star2, while level 3 in another language or level 1 in any language uses star.
    if (level > 1) {
      val lang = java.util.Locale.getDefault().language
      if ("en" == lang || "zh" == lang) {
        result = "$level ${context.getString(R.string.star2)}"
      }
    }
    return result ?: String.format(
      "$level %s",
      context.getString(R.string.star)
    )
  }

  @SuppressLint("DefaultLocale")
  fun getAwardHint(context: Context?, level: Int): String {
    if (context == null) {
      return ""
    }
    var result: String? = null
    // Same rule as getStarText: only levels above 1 in English or Chinese take the hint2 string,
    // and both strings receive the level as a format argument.
    if (level > 1) {
      val lang = java.util.Locale.getDefault().language
      if ("en" == lang || "zh" == lang) {
        result = context.getString(R.string.up_to_star_get_award_hint2, level)
      }
    }
    if (result == null) {
      result = context.getString(R.string.up_to_star_get_award_hint, level)
    }
    return result ?: ""
  }

  /**
   * 获取宝箱提示小图标
   */
  @DrawableRes
  fun getBoxHintIcon(level: Int): Int {
    return when (level) {
      2 -> R.mipmap.treasure_box_level2_hint
      3 -> R.mipmap.treasure_box_level3_hint
      else -> R.mipmap.treasure_box_level1_hint
    }
  }
}
