/*
 * Keeps, for each room number, a list of fans brands that is fetched page by page and shown
 * through a paged list. getFansBrandPagedList builds the LiveData from a factory, and each data
 * source the factory creates is stored in dataSources and reads its rows from fansBrandStates.
 * Requests and selection changes run through runOnStore, write a new state, and then call
 * syncLoadStatus. That call invalidates the room's data source so paging reloads, and it publishes
 * the room's status into loading. The row list holds brand ids plus marker ids such as "id_first",
 * "id_more_loading", "id_no_more" and "id_error".
 */
package com.velmenia.live.business.live.video.im

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LiveDataHolder
import app.live.LiveFansBrandState
import app.live.SharedPrefsUtil
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.putEntry
import app.live.replaceNonNull
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.FansBrandListDto
import com.velmenia.live.data.been.FansBrandOwnerDto
import kotlin.math.max
import kotlin.math.min

class LiveFansViewModel : BaseViewModel() {

    /**
     * Per-room status for observers; it changes only when it differs from the stored status, or to
     * LOADING when an initial load starts.
     */
    val loading = LiveDataHolder<Map<Int, LoadStatus>>()

    /**
     * Keyed by room number and replaced with a new map on each change rather than mutated.
     */
    var fansBrandStates: Map<Int, LiveFansBrandState> = mapOf()

    /**
     * Holds the most recent data source per room; each create() after an invalidate overwrites the
     * entry.
     */
    var dataSources: Map<Int, ItemPositionalDataSource> = mapOf()

    fun requestFansBrand(initial: Boolean, roomNo: Int) {
        runOnStore { internalRequestFansBrand(initial, roomNo) }
    }

    fun markLoadFailed(initial: Boolean, roomNo: Int) {
        // An initial failure replaces the whole list with one error row; a later failure swaps the
        // trailing loading row for "id_no_more", so the end callback stops asking for more.
        val state = (fansBrandStates[roomNo] ?: LiveFansBrandState())
        fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                list = if (initial) listOf("id_error") else state.list.withoutElement("id_more_loading").plusElement("id_no_more"),
                loading = LoadStatus.FAILURE
        ))
        syncLoadStatus(roomNo)
    }

    fun markLoading(initial: Boolean, roomNo: Int) {
        // Every load marks the stored status LOADING; only an initial load publishes LOADING.
        val state = (fansBrandStates[roomNo] ?: LiveFansBrandState())
        // There is no syncLoadStatus call here, so visible rows stay as they are until the
        // response or failure is applied.
        fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(loading = LoadStatus.LOADING))
        if (initial) {
            loading.value = (loading.value
                    ?: mapOf()).putEntry(roomNo, LoadStatus.LOADING)
        }
    }

    fun getFansBrandPagedList(roomNo: Int): LiveData<PagedList<UWrapper>> {
        // The boundary callback acts only when the last row is the loading marker, so lists ending
        // in "id_no_more", "id_error" or the bare owner row request nothing more.
        return createDataSourceFactory(roomNo).toLiveData(
                pageSize = 20,
                boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                    override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                        if ("id_more_loading" == itemAtEnd.id) {
                            requestFansBrand(false, roomNo)
                        }
                    }
                }
        )
    }

    fun notifyChangeSelected(roomNo: Int, data: FansBrandOwnerDto) {
        runOnStore {
            // The new state is computed before any copy; prefs keep the brand only when fbStatus
            // is 1 and it becomes selected, otherwise they are saved with empty values.
            val newSelected = !data.isSelected
            if (data.fbStatus == 1 && newSelected) {
                SharedPrefsUtil.getInstance().saveFbInfo(data.fbUuid, data.fbName, data.fbLevel)
            } else {
                SharedPrefsUtil.getInstance().saveFbInfo("", "", 0)
            }

            val state = fansBrandStates[roomNo] ?: LiveFansBrandState()
            // only the tapped brand keeps a selection, all others are deselected
            val newBrandList = state.data.putAllPairs(state.data.entries.map {
                // For example, with A selected, tapping B gives A false and B true; tapping B
                // again gives B false. Entries are then re-keyed by fbUuid, with null mapped to
                // "".
                if (data.fbUuid == it.value.fbUuid) {
                    it.value.copy(isSelected = !data.isSelected)
                } else {
                    it.value.copy(isSelected = false)
                }
            }.map {
                (it.fbUuid ?: "") to it
            })

            // The owner row lives in first, apart from data, so its flag is set by the same rule:
            // selected only if it is the tapped brand.
            if (data.fbUuid != state.first.fbUuid) {
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        first = state.first.copy(isSelected = false),
                        data = newBrandList
                ))
            } else {
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        first = state.first.copy(isSelected = !data.isSelected),
                        data = newBrandList
                ))
            }

            // Invalidating rebuilds the rows so the new selection flags show.
            syncLoadStatus(roomNo)
        }
    }

    fun createDataSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> {
        return FansBrandDataSourceFactory(roomNo)
    }

    inner class FansBrandDataSourceFactory(private val roomNo: Int) :
            DataSource.Factory<Int, UWrapper>() {

        override fun create(): DataSource<Int, UWrapper> {
            // Registering the source lets syncLoadStatus invalidate this exact instance.
            return FansBrandDataSource().apply {
                dataSources = dataSources.putEntry(roomNo, this)
            }
        }

        inner class FansBrandDataSource : ItemPositionalDataSource() {

            override fun countItems(): Int {
                // A room with no state yet counts as empty.
                return fansBrandStates[roomNo]?.list?.size ?: 0
            }

            override fun loadItems(startPosition: Int, count: Int): List<UWrapper> {
                val state = fansBrandStates[roomNo]
                val items = state?.list.orEmpty()
                // The range is clamped to the list; for example, size 5, start 3 and count 20 read
                // positions 3 to 5.
                return items.safeSubList(max(0, startPosition), min(items.size, startPosition + count)).map {
                    // A HomeCache entry wins; otherwise "id_first" maps to the owner, and other
                    // ids look up data, where marker ids have no entry and so carry null data.
                    HomeCache.get(it) ?: when (it) {
                        "id_first" -> UWrapper(ItemTypeIds.fansBrandType, it, data = state?.first)
                        else -> UWrapper(ItemTypeIds.fansBrandType, it, data = state?.data?.get(it))
                    }
                }
            }

        }

    }

    fun internalRequestFansBrand(initial: Boolean, roomNo: Int) {
        val state = fansBrandStates[roomNo]
        // An initial or later load is ignored while another load for the room is running, so pages
        // never overlap.
        if (state?.loading.isLoading()) return

        markLoading(initial, roomNo)
        // An initial load always asks for page 1; otherwise stored page 2 asks for page 3.
        val targetPage = if (initial) 1 else 1 + (fansBrandStates[roomNo]?.page ?: 0)
        apiService().getFansBrandList(ApiParams.getInstance().requestRoomPageLimit(roomNo.toString(), targetPage.toString()))
                .map(ApiResultDataMapper<FansBrandListDto>())
                .subscribeOnIO()
                .observeOnStore()
                .subscribe(object : SimpleSubscriber<FansBrandListDto>() {
                    override fun onNext(t: FansBrandListDto) {
                        // mark the brand stored in preferences as selected
                        val selectedUUID = SharedPrefsUtil.getInstance().fbUuid
                        // If the owner matches the saved uuid, only the owner is flagged;
                        // otherwise the lambda yields a selected copy for the matching list entry
                        // and null for the rest.
                        if (selectedUUID == t.fansBrandDto?.fbUuid) {
                            applyFansBrandList(initial, roomNo, t.copy(fansBrandDto = t.fansBrandDto?.copy(isSelected = true)))
                        } else {
                            applyFansBrandList(initial, roomNo, t.copy(brandDtos = t.brandDtos?.replaceNonNull { if (it.fbUuid == selectedUUID) it.copy(isSelected = true) else null }))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failure stores FAILURE and reshapes the list, which also unblocks the
                        // loading guard.
                        markLoadFailed(initial, roomNo)
                    }
                })
    }

    fun syncLoadStatus(roomNo: Int) {
        // Invalidation runs on every call; status is published only when it differs from the
        // stored one, and a room without state publishes nothing.
        dataSources[roomNo]?.invalidate()

        if (loading.value?.get(roomNo) != fansBrandStates[roomNo]?.loading) {
            val newStatus = fansBrandStates[roomNo]?.loading
            if (newStatus != null) {
                loading.value = (loading.value ?: mapOf()).putEntry(roomNo, newStatus)
            }
        }
    }

    fun applyFansBrandList(initial: Boolean, roomNo: Int, dto: FansBrandListDto) {
        // A null brand list is handled as empty.
        val items = dto.brandDtos.orEmpty()
        val state = (fansBrandStates[roomNo] ?: LiveFansBrandState())
        if (initial) {
            // With no brands there is no loading marker, so the list holds only the owner row and
            // paging stops.
            if (items.isEmpty()) {
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        page = 1,
                        list = listOf("id_first"),
                        first = dto.fansBrandDto ?: FansBrandOwnerDto(),
                        loading = LoadStatus.SUCCESS
                ))
            } else {
                // Brands are merged into the existing data map, and the trailing marker requests
                // the next page once it is reached.
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        page = 1,
                        list = listOf("id_first").plusAll(items.map { it.fbUuid ?: "" }).plusElement("id_more_loading"),
                        first = dto.fansBrandDto ?: FansBrandOwnerDto(),
                        data = state.data.putAllPairs(items.map { (it.fbUuid ?: "") to it }),
                        loading = LoadStatus.SUCCESS
                ))
            }
        } else {
            if (items.isEmpty()) {
                // The page resets to 1 here, and "id_no_more" ends the list.
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        page = 1,
                        list = state.list.withoutElement("id_more_loading").plusElement("id_no_more"),
                        loading = LoadStatus.SUCCESS
                ))
            } else {
                // For example, stored page 2 becomes 3, matching the page that was requested.
                val page = state.page + 1
                fansBrandStates = fansBrandStates.putEntry(roomNo, state.copy(
                        page = page,
                        list = state.list.withoutElement("id_more_loading").plusAll(items.map { it.fbUuid ?: "" }).plusElement("id_more_loading"),
                        data = state.data.putAllPairs(items.map { (it.fbUuid ?: "") to it }),
                        loading = LoadStatus.SUCCESS
                ))
            }
        }
        // This publishes SUCCESS and makes the data source re-read the new list.
        syncLoadStatus(roomNo)
    }

}
