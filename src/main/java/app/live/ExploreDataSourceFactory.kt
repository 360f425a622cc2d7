/*
 * Supplies the paging factory for the explore list. The factory builds one page-keyed source, and
 * that source reads everything from the current ExploreStore state. The source takes its item
 * count from labelLiveState.ids. Each requested window of ids becomes a list of UWrapper rows, and
 * a row comes from HomeCache when one is cached there. Because no data is copied into the source,
 * every load reflects whatever the store holds at that moment.
 */
package app.live

import androidx.paging.DataSource

import com.velmenia.live.business.explore.ExplorePageKeyedDataSource
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.data.been.LiveListPageBean
import kotlin.math.max
import kotlin.math.min

object ExploreDataSourceFactory {
    @JvmStatic
    fun createDataSource(): DataSource.Factory<Int, UWrapper> {
        return object : DataSource.Factory<Int, UWrapper>() {
            override fun create(): DataSource<Int, UWrapper> {
                return object : ExplorePageKeyedDataSource() {
                    /**
                     * The total item count is the current length of the label id list.
                     */
                    override fun countItems(): Int {
                        return ExploreStore.state.labelLiveState.ids.size
                    }

                    override fun isSameState(
                        oldState: ExploreState,
                        newState: ExploreState
                    ): Boolean {
                        // Compares by reference only: the result is true when either the ids list
                        // or the items map is a different instance, even if the contents are
                        // equal.
                        return oldState.labelLiveState.ids !== newState.labelLiveState.ids
                                || oldState.labelLiveState.items !== newState.labelLiveState.items
                    }

                    override fun loadItems(offset: Int, size: Int): List<UWrapper> {
                        val state = ExploreStore.state
                        val sl = state.labelLiveState.ids
                        // The window is clamped to the list bounds. For example, offset=40,
                        // size=20 and 50 ids give the range 40..50, which is 10 rows.
                        return sl.safeSubList(
                            max(0, offset),
                            min(sl.size, offset + size)
                        ).map {
                            // A HomeCache entry wins. Otherwise the recommend key becomes a
                            // VIEW_TYPE_ID20 row that carries the labels, and any other id becomes
                            // a VIEW_TYPE_ID19 row. Its room comes from items[id] and is null when
                            // the map has no entry for that id.
                            HomeCache.get(it) ?: when (it) {
                                "key_label_live_recommend" -> UWrapper(
                                    ItemTypeIds.VIEW_TYPE_ID20,
                                    it,
                                    liveLabels = state.labelLiveState.labels
                                )
                                "key_label_list" -> UWrapper(
                                    ItemTypeIds.VIEW_TYPE_ID19,
                                    it,
                                    room = state.labelLiveState.items[it]
                                )
                                else -> UWrapper(
                                    ItemTypeIds.VIEW_TYPE_ID19,
                                    it,
                                    room = state.labelLiveState.items[it]
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
