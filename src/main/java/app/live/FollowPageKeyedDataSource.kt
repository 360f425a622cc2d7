/*
 * Serves one window at a time of HomeStore's partyState.normalIds as UWrapper rows: countItems
 * reports the total, loadItems builds the window, and isStateChanged reports when the ids or rooms
 * change.
 */
package app.live

import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.data.been.LiveListPageBean
import kotlin.math.max
import kotlin.math.min

/**
 * 数据源：HomeState.partyState
 */
class FollowPageKeyedDataSource : HomePageKeyedDataSource() {

    override fun countItems(): Int = HomeStore.state.partyState.normalIds.size

    /**
     * Compares by reference, so only a replaced list or map counts, not one changed in place.
     */
    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        return oldState.partyState.normalIds !== newState.partyState.normalIds
                || oldState.partyState.rooms !== newState.partyState.rooms
    }

    override fun loadItems(startPosition: Int, loadSize: Int): List<UWrapper> {
        val state = HomeStore.state
        val list = state.partyState.normalIds

        // Clamps the window to the list: 5 ids with start 3 and loadSize 10 give from 3 and to 5.
        val from = max(0, startPosition)
        val to = min(list.size, startPosition + loadSize)

        return list.safeSubList(from, to).map { itemId ->
            HomeCache.get(itemId) ?: when (itemId) {
                "id_banner" -> UWrapper(ItemTypeIds.bannerType, itemId, banners = state.partyState.banners)
                else -> {
                    UWrapper(ItemTypeIds.partyType, itemId, room = state.partyState.rooms[itemId])
                }
            }
        }
    }
}
