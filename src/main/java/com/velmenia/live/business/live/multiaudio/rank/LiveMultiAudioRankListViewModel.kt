/*
 * Holds ranking state for each room and type pair and exposes it as paged lists. requestRank
 * fetches a ranking on the store scheduler. The result handlers then replace that key's entry in
 * the state map and invalidate the key's newest data source, so its paged list rebuilds from the
 * new id list. Each data source reads the state map directly and turns ids into list items. The
 * loading map publishes each key's LoadStatus to observers.
 */
package com.velmenia.live.business.live.multiaudio.rank

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LiveDataHolder
import app.live.LiveMultiAudioRankState
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusElement
import app.live.plusElementAt
import app.live.putAllPairs
import app.live.putEntry
import app.live.safeSubList
import app.live.subscribeOnIO
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.data.been.live.multiaudio.RankInfoWrapper
import kotlin.math.max
import kotlin.math.min

class LiveMultiAudioRankListViewModel : BaseViewModel() {
    /**
     * Published copy of each key's status. markLoading sets it directly, and refreshLoadStatus
     * writes it only when the state's status differs from it.
     */
    val loading = LiveDataHolder<Map<String, LoadStatus>>()

    /**
     * State per rankKey: the ordered item ids shown in the list, the top three ids, the
     * id-to-RankInfo data and the load status. It is assigned only by code running on the store
     * scheduler.
     */
    var states: Map<String, LiveMultiAudioRankState> = mapOf()
        private set

    /**
     * Newest data source per rankKey. It is written from create on paging threads and read by
     * refreshLoadStatus on the store scheduler.
     */
    @Volatile
    var dataSources: Map<String, ItemPositionalDataSource> = mapOf()

    private fun createFactory(roomNo: Int, type: Int): DataSource.Factory<Int, UWrapper> =
        RankDataSourceFactory(roomNo, type)

    /**
     * Each call builds a new factory, so each returned LiveData gets its own data sources, and all
     * of them read the same state list in pages of 20.
     */
    fun rankPagedList(roomNo: Int, type: Int): LiveData<PagedList<UWrapper>> = createFactory(roomNo, type).toLiveData(
        pageSize = 20,
        boundaryCallback = RankBoundaryCallback()
    )

    /**
     * Only refreshes are marked. Setting the state's status to LOADING is what makes loadRank drop
     * a second request for the same key until the first one settles.
     */
    private fun markLoading(refresh: Boolean, roomNo: Int, type: Int) {
        if (refresh) {
            val state = states[rankKey(roomNo, type)] ?: LiveMultiAudioRankState()
            states = states.putEntry(rankKey(roomNo, type), state.copy(loading = LoadStatus.LOADING))

            loading.value = (loading.value ?: mapOf()).putEntry(
                rankKey(roomNo, type), LoadStatus.LOADING
            )
        }
    }

    /**
     * Every request is a refresh. It runs on the store scheduler, where the result handlers also
     * run.
     */
    fun requestRank(roomNo: Int, type: Int) {
        runOnStore { loadRank(true, roomNo, type) }
    }

    /**
     * Example: room 12 and type 3 give "12-3". Every map in this class uses this key.
     */
    fun rankKey(roomNo: Int, type: Int): String {
        return "$roomNo-$type"
    }

    private fun loadRank(refresh: Boolean, roomNo: Int, type: Int) {
        val state = states[rankKey(roomNo, type)]
        // A request already in flight for this key makes the call a no-op.
        if (state?.loading.isLoading()) {
            return
        }

        markLoading(refresh, roomNo, type)

        // Only type and page 1 are sent, and roomNo serves only to build the key. Both the result
        // and the error arrive on the store scheduler.
        ApiManager.getInstance().apiService.getCenterRanking(type, 1)
            .map(ApiResultDataMapper<RankInfoWrapper>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<RankInfoWrapper>() {
                override fun onNext(t: RankInfoWrapper) {
                    onRankLoaded(refresh, roomNo, type, t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    onRankFailed(refresh, roomNo, type)
                }
            })
    }

    /**
     * On failure the id list is replaced by a single marker id while top3 and data are kept, and
     * the status becomes FAILURE.
     */
    private fun onRankFailed(refresh: Boolean, roomNo: Int, type: Int) {
        val state = states[rankKey(roomNo, type)] ?: LiveMultiAudioRankState()
        states = states.putEntry(
            rankKey(roomNo, type), state.copy(
                list = listOf(if (refresh) "id_error" else "id_no_more"),
                loading = LoadStatus.FAILURE
            )
        )
        refreshLoadStatus(roomNo, type)
    }

    /**
     * Invalidating makes the factory create a fresh source that re-reads states. The status is
     * then copied to loading only when it changed, so observers are not handed the same value
     * again.
     */
    private fun refreshLoadStatus(roomNo: Int, type: Int) {
        dataSources[rankKey(roomNo, type)]?.invalidate()

        val status = loading.value?.get(rankKey(roomNo, type))
        if (status != states[rankKey(roomNo, type)]?.loading) {
            states[rankKey(roomNo, type)]?.loading?.apply {
                loading.value = (loading.value ?: mapOf()).putEntry(rankKey(roomNo, type), this)
            }
        }
    }

    private fun onRankLoaded(
        refresh: Boolean,
        roomNo: Int,
        type: Int,
        wrapper: RankInfoWrapper
    ) {
        // A null ranking list is handled like an empty one.
        val rankInfoList = wrapper.rankingList ?: listOf()

        // Example with ids a, b, c, d, e: list becomes id_top, d, e, id_no_more and top3 becomes
        // a, b, c. With only a and b, the row range runs from 2 to 2 and is empty, giving id_top,
        // id_no_more with top3 a, b. All entries are merged into data by id.
        val state = (states[rankKey(roomNo, type)] ?: LiveMultiAudioRankState())
        // Results that are not refreshes leave the state unchanged, and only the load status is
        // republished.
        if (refresh) {
            if (rankInfoList.isEmpty()) {
                states = states.putEntry(
                    rankKey(roomNo, type), state.copy(
                        page = 1,
                        list = listOf("id_empty"),
                        loading = LoadStatus.SUCCESS
                    )
                )
            } else {
                // The first three entries go into the header item, the rest become rows.
                states = states.putEntry(
                    rankKey(roomNo, type), state.copy(
                        page = 1,
                        list = rankInfoList.subList(
                            min(3, rankInfoList.size),
                            max(
                                min(3, rankInfoList.size),
                                rankInfoList.size
                            )
                        )
                            .map { "${it.receiveMemberId}" }
                            .plusElementAt(0, "id_top")
                            .plusElement("id_no_more"),
                        top3 = rankInfoList.subList(
                            0,
                            min(3, rankInfoList.size)
                        ).map { "${it.receiveMemberId}" },
                        data = state.data.putAllPairs(rankInfoList.map { "${it.receiveMemberId}" to it }),
                        loading = LoadStatus.SUCCESS
                    )
                )
            }
        }
        // This runs on both paths, so every result invalidates the source and publishes the
        // state's status.
        refreshLoadStatus(roomNo, type)
    }

    class RankBoundaryCallback : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            if ("id_more_loading" == itemAtEnd.id) {
            }
        }
    }

    inner class RankDataSourceFactory(
        private val roomNo: Int,
        private val type: Int
    ) : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val ds = RankPositionalDataSource()
            // The newest source is stored under the key, so refreshLoadStatus invalidates the one
            // in use. Invalidation then makes this factory create the next one. The three pages
            // create theirs at once on the paging threads, so the map is replaced under one lock.
            synchronized(this@LiveMultiAudioRankListViewModel) {
                dataSources = dataSources.putEntry(rankKey(roomNo, type), ds)
            }
            return ds
        }

        inner class RankPositionalDataSource : ItemPositionalDataSource() {
            /**
             * The count is the full id list size, or 0 before any state exists for the key.
             */
            override fun countItems(): Int {
                return states[rankKey(roomNo, type)]?.list?.size ?: 0
            }

            /**
             * The range is clamped to 0 and the list size, so a page reaching past the end returns
             * fewer items.
             */
            override fun loadItems(start: Int, count: Int): List<UWrapper> {
                val state = states[rankKey(roomNo, type)]
                return (state?.list ?: listOf()).safeSubList(
                    fromIndex = max(0, start),
                    toIndex = min(state?.list?.size ?: 0, start + count)
                )
                    .map { id ->
                        var wrapper = HomeCache.get(id)
                        // A wrapper found in HomeCache under the id is used as is. Otherwise
                        // id_top becomes the top-three header, and every other id, marker ids
                        // included, becomes a rank row whose RankInfo is looked up in data by that
                        // id. That lookup is null when no entry has the id.
                        if (wrapper == null) {
                            when (id) {
                                "id_top" -> wrapper = UWrapper(
                                    ItemTypeIds.rankTop3Type,
                                    id,
                                    liveMultiAudioRankTop3 = topRankInfos()
                                )
                                else -> wrapper = UWrapper(
                                    ItemTypeIds.rankType,
                                    id,
                                    liveMultiAudioRank = state?.data?.get(id)
                                )
                            }
                        }

                        wrapper
                    }
            }

            /**
             * Keeps the top3 order and skips ids that have no entry in data.
             */
            private fun topRankInfos(): List<RankInfo> {
                val state = states[rankKey(roomNo, type)]
                return (state?.top3 ?: listOf()).mapNotNull {
                    state?.data?.get(it)
                }
            }
        }
    }
}
