/*
 * Maps a non-negative index to a background drawable id by wrapping it around
 * PopularViewHolder.backgroundDrawables, e.g. index 7 with 5 entries gives entry 2.
 */
package app.live

import com.velmenia.live.business.home.popular.PopularViewHolder

object PopularIds {
    fun getPopularId(index: Int): Int {
        return getPopularIdAt(index)
    }

    fun getPopularIdAt(index: Int): Int {
        return PopularViewHolder.backgroundDrawables.let {
            it[index % it.size]
        }
    }
}
