/*
 * Keeps each room's invite ids and the invite details in an immutable state that is replaced by
 * copy on every change, and serves them as paged lists. Loads and single-invite updates run
 * through runOnStore or the store scheduler; each writes a new state, then invalidates the room's
 * registered data source so its paged list reloads from that state. Load status is tracked per
 * room under "key_pk_invite_list-" plus the room number.
 */
package com.velmenia.live.business.live.video.pk

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ItemTypeIds
import androidx.paging.DataSource
import androidx.paging.toLiveData
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LoadStatusUtils
import io.reactivex.Observable
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.observeOnStore
import app.live.plusElementAt
import app.live.putAllPairs
import app.live.putEntry
import app.live.safeSubList
import app.live.subscribeOnIO
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo
import app.live.LivePKInviteState
import androidx.lifecycle.ViewModel
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class LivePKInviteViewModel : ViewModel() {
    var state: LivePKInviteState = LivePKInviteState()
        private set

    val dataSources: SparseArray<ItemPositionalDataSource> = SparseArray()

    /**
     * The room's list becomes the single id "id_error", so the paged list shows one item with that
     * id rather than going empty.
     */
    private fun markFailed(roomNo: Int) {
        state = state.copy(pkInviteList =
        state.pkInviteList.putEntry(roomNo, listOf("id_error")),
            loading = state.loading.putEntry("key_pk_invite_list-$roomNo", LoadStatus.FAILURE)
        )
        invalidateDataSource(roomNo)
    }

    fun markLoading(roomNo: Int) {
        state = state.copy(
            loading = state.loading.putEntry("key_pk_invite_list-$roomNo", LoadStatus.LOADING)
        )
    }

    fun getPagedList(roomNo: Int): LiveData<PagedList<UWrapper>> {
        return createDataSourceFactory(roomNo).toLiveData(
            PagedList.Config.Builder().setPageSize(20).setInitialLoadSizeHint(20).build(),
            boundaryCallback = InviteBoundaryCallback()
        )
    }

    class InviteBoundaryCallback : PagedList.BoundaryCallback<UWrapper>() {
        override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
            when (itemAtEnd.id) {
                "id_more_loading" -> {

                }
            }
        }
    }

    inner class InviteDataSourceFactory(private val roomNo: Int) : DataSource.Factory<Int, UWrapper>() {
        override fun create(): DataSource<Int, UWrapper> {
            val ds = InviteDataSource()
            // Registering here lets invalidateDataSource find this source. After an invalidate,
            // the paging library calls create again, and the new source replaces the old entry for
            // the room.
            dataSources.put(roomNo, ds)
            return ds
        }

        inner class InviteDataSource : ItemPositionalDataSource() {

            /**
             * Read from the current state on each call; a room with no entry counts as zero items.
             */
            override fun countItems(): Int = state.pkInviteList[roomNo]?.size ?: 0

            override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
                val ids: List<String> = state.pkInviteList[roomNo] ?: listOf()
                // The range is clamped to the list: with three ids, start 2 and count 20, it
                // becomes 2 until 3, giving one id. Each id takes its HomeCache wrapper if one
                // exists; otherwise a typeId21 wrapper is built with details from pkInviteData,
                // which may be null.
                return ids.safeSubList(max(0, startPosition), min(ids.size, startPosition + loadCount)).map {
                    HomeCache[it] ?: UWrapper(type = ItemTypeIds.typeId21, id = it, livePKInviteInfo = state.pkInviteData[it])
                }
            }
        }
    }

    fun createDataSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> {
        return InviteDataSourceFactory(roomNo)
    }

    fun postInviteUpdate(roomNo: Int, data: LivePKInviteInfo) {
        runOnStore { updateInvite(roomNo, data) }
    }

    fun postInitialLoad(roomNo: Int) {
        runOnStore { loadInvites(roomNo) }
    }

    private fun loadInvites(roomNo: Int) {
        // Returns while a load for this room is still in flight, so repeated postInitialLoad calls
        // don't start parallel loads.
        if (LoadStatusUtils.isLoading(state.loading["key_pk_invite_list-$roomNo"])) {
            return
        }
        markLoading(roomNo)
        // Emits a fixed list of three invites after a 1000 ms delay.
        val items: Observable<List<LivePKInviteInfo>> = Observable.just(listOf(
            LivePKInviteInfo(1, "a"), LivePKInviteInfo(2, "b"), LivePKInviteInfo(3, "c")))
            .delay(1000, TimeUnit.MILLISECONDS)

        // Work runs on the IO scheduler and results arrive on the store scheduler, so setInvites
        // and markFailed write state there, as runOnStore does.
        val src = items.subscribeOnIO().observeOnStore()
        val sub = object : SimpleSubscriber<List<LivePKInviteInfo>>() {
            override fun onNext(t: List<LivePKInviteInfo>) {
                setInvites(roomNo, t)
            }
            override fun onError(e: Throwable) {
                super.onError(e)
                markFailed(roomNo)
            }
        }
        src.subscribe(sub)
    }

    private fun setInvites(roomNo: Int, invites: List<LivePKInviteInfo>) {
        // Replaces the room's id list outright but merges details into the shared pkInviteData.
        // For example, invites 1, 2 and 3 give the ids "1", "2" and "3".
        state = state.copy(
            pkInviteList = state.pkInviteList.putEntry(roomNo, invites.map { it.id.toString() }),
            pkInviteData = state.pkInviteData.putAllPairs(invites.map { it.id.toString() to it }),
            loading = state.loading.putEntry("key_pk_invite_list-$roomNo", LoadStatus.SUCCESS)
        )
        invalidateDataSource(roomNo)
    }

    fun invalidateDataSource(roomNo: Int) {
        dataSources[roomNo]?.invalidate()
    }

    private fun updateInvite(roomNo: Int, invite: LivePKInviteInfo) {
        addInvite(roomNo, invite)
    }

    fun addInvite(roomNo: Int, invite: LivePKInviteInfo) {
        // A known id only refreshes its details and keeps its position. A new id is inserted at
        // index 0, so the newest invite comes first. Both branches set SUCCESS, which also ends
        // any LOADING status left by loadInvites.
        if (state.pkInviteList[roomNo]?.contains(invite.id.toString()) == true) {
            // Already in invite list
            state = state.copy(
                pkInviteData = state.pkInviteData.putEntry(invite.id.toString(), invite),
                loading = state.loading.putEntry("key_pk_invite_list-$roomNo", LoadStatus.SUCCESS)
            )
        } else {
            state = state.copy(
                pkInviteData = state.pkInviteData.putEntry(invite.id.toString(), invite),
                pkInviteList = state.pkInviteList.putEntry(roomNo, state.pkInviteList[roomNo].orEmpty().plusElementAt(0, invite.id.toString())),
                loading = state.loading.putEntry("key_pk_invite_list-$roomNo", LoadStatus.SUCCESS)
            )
        }
        // Needed because the data source reads state only when it loads, so without it the paged
        // list keeps showing the old items.
        invalidateDataSource(roomNo)
    }

}
