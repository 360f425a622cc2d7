/*
 * Pages PK items for the home list out of the shared HomeStore state. It counts the ids, detects
 * changes by reference, and turns a window of ids into wrappers, preferring cached ones.
 */
package app.live

import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore
import kotlin.math.max
import kotlin.math.min

class HomePkDataSource : HomePageKeyedDataSource() {
    override fun countItems(): Int = HomeStore.state.pkState.list.size

    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        // These are reference checks, so a change counts only when the list or data object is
        // replaced, not when it is edited in place.
        return oldState.pkState.list !== newState.pkState.list ||
            oldState.pkState.data !== newState.pkState.data
    }

    override fun loadItems(start: Int, count: Int): List<UWrapper> {
        val state = HomeStore.state
        val totalIds = state.pkState.list
        val startIndex = max(0, start)
        // Example: with 10 ids, start 8 and count 5 clamp to indices 8 until 10, which gives two
        // items.
        val endIndex = min(totalIds.size, start + count)
        val subList = totalIds.safeSubList(startIndex, endIndex)

        // A cached wrapper for the id wins; otherwise a PK-type wrapper is built with pkRoom
        // looked up in data by that id.
        return subList.map { id ->
            HomeCache[id] ?: UWrapper(
                type = ItemTypeIds.pkItemViewType,
                id = id,
                pkRoom = state.pkState.data[id]
            )
        }
    }
}
