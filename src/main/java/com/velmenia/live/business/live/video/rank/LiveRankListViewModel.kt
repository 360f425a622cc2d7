/*
 * Loads contributor rank lists for each room and rank type and serves them to paged lists.
 * requestRank fetches a list and turns the response into an ordered list of id strings plus a map
 * of RankInfo by id. It stores the result in rankStates under the key from keyOf. notifyLoaded
 * then invalidates the data source registered for that key, so paging builds a fresh
 * RankItemSource that reads the new state, and it publishes the key's load status to loading. Each
 * source registers itself in dataSources when the factory creates it.
 */
package com.velmenia.live.business.live.video.rank

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ItemTypeIds
import app.live.BaseViewModel
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LiveRankState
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
import com.velmenia.live.data.been.ContributeBean
import com.velmenia.live.data.been.live.multiaudio.RankInfo

class LiveRankListViewModel : BaseViewModel() {

    /**
     * Load status per key for observers; it is set to LOADING when a refresh starts and is
     * otherwise changed only by notifyLoaded.
     */
    val loading = LiveDataHolder<Map<String, LoadStatus>>()

    /**
     * Each change assigns a whole new map built by putEntry, so the sources read it as one value
     * per access.
     */
    var rankStates: Map<String, LiveRankState> = mapOf()
        private set

    @Volatile
    var dataSources: Map<String, ItemPositionalDataSource> = mapOf()


    /**
     * Room 12 with type 3 gives "12-3"; this key links rankStates, loading and dataSources for one
     * list.
     */
    fun keyOf(roomNo: Int, type: Int): String {
        return "$roomNo-$type"
    }

    private fun createFactory(roomNo: Int, type: Int): DataSource.Factory<Int, UWrapper> {
        return RankDataSourceFactory(this, roomNo, type)
    }

    /**
     * Each call builds a new factory, so each returned LiveData pages by 20 over the state stored
     * for this key.
     */
    fun getRankList(roomNo: Int, type: Int): LiveData<PagedList<UWrapper>> {
        return createFactory(roomNo, type).toLiveData(20, boundaryCallback = ItemAtEndCallback())
    }

    fun requestRank(roomNo: Int, type: Int) {
        runOnStore {
            loadRank(true, roomNo, type)
        }
    }


    /**
     * Only a refresh marks LOADING; the same key is then skipped by the guard in loadRank until
     * the request ends.
     */
    private fun setLoading(refresh: Boolean, roomNo: Int, type: Int) {
        if (refresh) {
            val key = keyOf(roomNo, type)
            val state = rankStates[key] ?: LiveRankState()
            rankStates = rankStates.putEntry(key, state.copy(loading = LoadStatus.LOADING))

            loading.value = (loading.value ?: mapOf()).putEntry(key, LoadStatus.LOADING)
        }
    }

    /**
     * On failure the list is replaced by a single marker id, while top3 and data keep their
     * earlier values.
     */
    private fun setError(refresh: Boolean, roomNo: Int, type: Int) {
        val key = keyOf(roomNo, type)
        val state = rankStates[key] ?: LiveRankState()
        rankStates = rankStates.putEntry(key, state.copy(list = listOf(if (refresh) "id_error" else "id_no_more"), loading = LoadStatus.FAILURE))
        notifyLoaded(roomNo, type)
    }


    /**
     * The source is invalidated first so paging rereads the new state. The status is then copied
     * to loading only when it differs, which avoids emitting the same value twice.
     */
    private fun notifyLoaded(roomNo: Int, type: Int) {
        val key = keyOf(roomNo, type)

        dataSources[key]?.invalidate()
        val finalStatus = loading.value?.get(key)
        if (finalStatus != rankStates[key]?.loading) {
            rankStates[key]?.loading?.let { state ->
                loading.value = (loading.value ?: mapOf()).putEntry(key, state)
            }
        }
    }

    /**
     * Runs on the store thread, and the response is observed there too, so rankStates is only
     * changed from that thread here.
     */
    private fun loadRank(refresh: Boolean, roomNo: Int, type: Int) {
        fun onRankLoaded(bean: ContributeBean) {
            val rankInfos = bean.giveInfos.map { RankInfo.from(it) }
            val key = keyOf(roomNo, type)
            val state = rankStates[key] ?: LiveRankState()

            if (refresh) {
                if (rankInfos.isEmpty()) {
                    // An empty refresh shows only the empty marker.
                    rankStates = rankStates.putEntry(key, state.copy(page = 1, list = listOf("id_empty"), loading = LoadStatus.SUCCESS))
                } else {
                    // The first three entries go to the header; the rest are listed between the header and footer markers
                    rankStates = rankStates.putEntry(key, state.copy(page = 1, list = rankInfos.subList(minOf(3, rankInfos.size), maxOf(minOf(3, rankInfos.size), rankInfos.size)).map { it.receiveMemberId.toString() }.plusElementAt(0, "id_top").plusElement("id_no_more"),
                            top3 = rankInfos.subList(0, minOf(3, rankInfos.size)).map { it.receiveMemberId.toString() },
                            data = state.data.putAllPairs(rankInfos.map { it.receiveMemberId.toString() to it }), loading = LoadStatus.SUCCESS))
                }
            }
            // Runs even when refresh is false and the state is unchanged, so the current source is
            // still invalidated.
            notifyLoaded(roomNo, type)
        }

        val key = keyOf(roomNo, type)
        // A key that is already loading is not requested again until its request ends.
        if (rankStates[key]?.loading.isLoading()) return

        setLoading(refresh, roomNo, type)
        ApiManager.getInstance().apiService.getContributeList(
                ApiParams.getInstance().requestRoomType(
                        type.toString(),
                        roomNo.toString())
        )
                .map(ApiResultDataMapper<ContributeBean>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<ContributeBean>() {
                    override fun onNext(t: ContributeBean) {
                        onRankLoaded(t)
                    }

                    // The error is passed to the base subscriber first, then the key is marked
                    // FAILURE and its list shows the error marker.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        setError(refresh, roomNo, type)
                    }
                })
    }


    private class RankDataSourceFactory(
            val viewModel: LiveRankListViewModel,
            val roomNo: Int, val type: Int
    ) : DataSource.Factory<Int, UWrapper>() {

        /**
         * Called by paging on each invalidation, so every reload registers a new source for the
         * same key.
         */
        override fun create(): DataSource<Int, UWrapper> {
            return RankItemSource(this).also {
                // Each new source replaces the previous one under the same key, so notifyLoaded
                // always invalidates the source currently in use. The pages of the three types
                // create their sources at once on the paging threads, so the map is replaced under
                // one lock, else one page's source is lost and its loaded list never shows.
                synchronized(viewModel) {
                    viewModel.dataSources = viewModel.dataSources.putEntry(viewModel.keyOf(roomNo, type), it)
                }
            }
        }

    }

    private class RankItemSource(factory: RankDataSourceFactory) : ItemPositionalDataSource() {

        private val viewModel = factory.viewModel

        private val roomNo = factory.roomNo

        private val type = factory.type

        /**
         * Read afresh on each access, so count and items follow the latest state for this key.
         */
        private inline val state: LiveRankState?
            get() = viewModel.rankStates[viewModel.keyOf(roomNo, type)]

        override fun countItems(): Int {
            return state?.list?.size ?: 0
        }

        /**
         * The range is clamped to the list: with 4 ids, position 2 and count 20 yield the ids at 2
         * and 3. HomeCache is checked first. "id_top" becomes the top-three header, and any other
         * id becomes a rank row with the RankInfo stored under that id, if there is one.
         */
        override fun loadItems(position: Int, count: Int): List<UWrapper> {
            state?.list?.safeSubList(maxOf(0, position), minOf(state?.list?.size ?: 0, position + count))?.run {
                map { id ->
                    HomeCache.get(id)
                            ?: when (id) {
                                "id_top" -> UWrapper(
                                        ItemTypeIds.rankTop3Type,
                                        "id_top",
                                        liveMultiAudioRankTop3 = rankInfos)

                                else -> UWrapper(
                                        ItemTypeIds.rankType,
                                        id,
                                        liveMultiAudioRank = state?.data?.get(id)
                                )
                            }
                }
            }?.also {
                return it
            }

            return listOf()
        }

        /**
         * Maps the top3 ids to their RankInfo and drops any id that has no entry in data.
         */
        private val rankInfos: List<RankInfo>
            get() = (state?.top3 ?: listOf()).mapNotNull { state?.data?.get(it) }
    }

    private class ItemAtEndCallback : PagedList.BoundaryCallback<UWrapper>() {

        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {

            if ("id_more_loading" == itemAtEnd.id) {
            }
        }
    }

}
