/*
 * Maps any list position to one of PopularViewHolder.backgroundDrawables, cycling through them by
 * remainder.
 */
package app.live

import com.velmenia.live.business.home.popular.PopularViewHolder

object PopularValueUtils {
    fun popularValueOf(position: Int): Int {
        return getPopularValue(position)
    }

    fun getPopularValue(position: Int): Int {
        // Example: position 7 with three entries picks index 1.
        return PopularViewHolder.backgroundDrawables[position % PopularViewHolder.backgroundDrawables.size]
    }
}
