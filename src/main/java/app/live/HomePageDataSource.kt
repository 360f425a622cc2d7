/*
 * Paged source for the home follow list. It reads ids from HomeStore's followState, slices out the
 * requested page, and maps each id to a UWrapper, preferring one already in HomeCache.
 * isStateChanged compares by reference, so only a replaced list or map counts as a change.
 */
package app.live

import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore

class HomePageDataSource : HomePageKeyedDataSource() {

    override fun countItems(): Int {
        return HomeStore.state.followState.list.size
    }

    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        return oldState.followState.list !== newState.followState.list ||
                oldState.followState.dataLive !== newState.followState.dataLive ||
                oldState.followState.dataOffline !== newState.followState.dataOffline ||
                oldState.followState.followLive !== newState.followState.followLive
    }

    override fun loadItems(startPosition: Int, count: Int): List<UWrapper> {
        val followState = HomeStore.state.followState
        val ids: List<String> = followState.list
        // Clamps the range to the list; for example, with 5 ids, startPosition 3 and count 4 give
        // subList(3, 5).
        val pageIds = ids.safeSubList(Math.max(0, startPosition), Math.min(ids.size, startPosition + count))
        return pageIds.map { id ->
            HomeCache[id] ?: when {
                // Exact ids are matched before prefixes, so the empty and header ids, which share
                // the live or offline prefixes, never become room or streamer rows.
                id == "id_live_empty" -> UWrapper(ItemTypeIds.typeId16, id)
                id == "id_live_header" -> UWrapper(ItemTypeIds.typeId14, id, argInt = followState.totalCountLive)
                id == "id_offline_header" -> UWrapper(ItemTypeIds.typeId17, id, argInt = followState.totalCountOffline)
                id.startsWith("id_live_") -> UWrapper(ItemTypeIds.typeId15,
                    id,
                    room = followState.dataLive[id.substring(8)])
                id.startsWith("id_offline_") -> UWrapper(ItemTypeIds.typeId18,
                    id,
                    streamer = followState.dataOffline[id.substring(11)])
                else -> UWrapper(nextItemTypeId, id)
            }
        }
    }
}
