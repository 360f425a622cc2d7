package app.live

import com.velmenia.live.R

/**
 * Background drawables of the label chips, by label group: 1 personality, 2 interest, 3 sport.
 * Any other index (no group recorded, e.g. -1) gets the plain gray chip.
 */
object TagBackgrounds {
    @JvmStatic
    fun getBackground(index: Int): Int = when (index) {
        1 -> R.drawable.bg_tag_personality
        2 -> R.drawable.bg_tag_interest
        3 -> R.drawable.bg_tag_sport
        else -> R.drawable.bg_gray_round3
    }
}
