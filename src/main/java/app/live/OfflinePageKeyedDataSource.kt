/*
 * Serves windows of HomeStore's partyState.createTimeIds as UWrapper rows with the same lookup as
 * the follow source: a HomeCache entry wins, id_banner becomes a banner row, and any other id a
 * party row from rooms.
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
class OfflinePageKeyedDataSource : HomePageKeyedDataSource() {

    override fun countItems(): Int = HomeStore.state.partyState.createTimeIds.size

    /**
     * A change means a new createTimeIds or rooms instance; edits made in place to the same object
     * go unseen.
     */
    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        return oldState.partyState.createTimeIds !== newState.partyState.createTimeIds
                || oldState.partyState.rooms !== newState.partyState.rooms
    }

    override fun loadItems(startPosition: Int, loadSize: Int): List<UWrapper> {
        val state = HomeStore.state
        val list = state.partyState.createTimeIds

        // Out-of-range requests shrink: on a list of 10, start -2 with loadSize 4 gives from 0 and
        // to 2.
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
