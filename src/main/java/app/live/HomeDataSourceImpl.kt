/*
 * Feeds the home popular list to paging from HomeStore's current state: countItems and loadItems
 * read its id list, and isStateChanged compares that popular state by reference.
 */
package app.live

import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore

class HomeDataSourceImpl : HomePageKeyedDataSource() {

    /**
     * Uses identity, not equality, so a rebuilt but equal list still counts as a change, while
     * unchanged references mean no change.
     */
    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        return oldState.popularState.list !== newState.popularState.list ||
                oldState.popularState.data !== newState.popularState.data ||
                oldState.popularState.banners !== newState.popularState.banners
    }

    override fun countItems(): Int {
        return HomeStore.state.popularState.list.size
    }

    override fun loadItems(start: Int, count: Int): List<UWrapper> {
        val state = HomeStore.state
        val list = state.popularState.list
        // Clamps the window: start -2 and count 5 on 10 ids give begin 0 and end 3.
        val begin = Math.max(0, start)
        val end = Math.min(list.size, start + count)
        // Cached item wins; otherwise a banner row or a room row, whose room is null if data
        // lacks the id.
        return list.safeSubList(begin, end).map { id ->
            HomeCache[id] ?: when (id) {
                // Banner
                "id_banner" -> UWrapper(
                    type = ItemTypeIds.typeId7,
                    id = id,
                    banners = state.popularState.banners
                )
                // 热门直播间
                else -> UWrapper(
                    type = ItemTypeIds.typeId6,
                    id = id,
                    room = state.popularState.data[id]
                )
            }
        }
    }
}
