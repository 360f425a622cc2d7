package app.live

import com.velmenia.live.business.home.HomePageKeyedDataSource
import com.velmenia.live.business.home.HomeStore

class HomePageDataSource : HomePageKeyedDataSource() {

    override fun countItems(): Int {
        return HomeStore.state.followState.ids.size
    }

    /**
     * Compares by reference, so a change is seen only when a list or map is replaced, not mutated
     * in place.
     */
    override fun isStateChanged(oldState: HomeState, newState: HomeState): Boolean {
        return oldState.followState.ids !== newState.followState.ids ||
                oldState.followState.liveItems !== newState.followState.liveItems ||
                oldState.followState.offlineStreamers !== newState.followState.offlineStreamers ||
                oldState.followState.extras !== newState.followState.extras
    }

    override fun loadItems(startPosition: Int, count: Int): List<UWrapper> {
        val followState = HomeStore.state.followState
        val s: List<String> = followState.ids
        // Clamps the window to the ids list: start 20, count 10 and 25 ids give positions 20 until
        // 25.
        val strings = safeSubList(s, Math.max(0, startPosition), Math.min(s.size, startPosition + count))
        return strings.map { id ->
            HomeCache[id] ?: when {
                id == "id_live_empty" -> UWrapper(ItemTypes.typeId16, id)
                id == "id_live_header" -> UWrapper(ItemTypes.typeId14, id, argInt = followState.liveCount)
                id == "id_offline_header" -> UWrapper(ItemTypes.typeId17, id, argInt = followState.offlineCount)
                id.startsWith("id_live_") -> UWrapper(ItemTypes.typeId15,
                    id,
                    liveItem = followState.liveItems[id.substring(8)])
                id.startsWith("id_offline_") -> UWrapper(ItemTypes.typeId18,
                    id,
                    streamer = followState.offlineStreamers[id.substring(11)])
                else -> UWrapper(ItemTypes.nextId, id)
            }
        }
    }
}
