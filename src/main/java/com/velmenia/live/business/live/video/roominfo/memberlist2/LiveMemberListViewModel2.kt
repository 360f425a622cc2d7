/*
 * Keeps one member list per live room, keyed by roomNo, and serves it to paging as rows of
 * UWrapper. requestMemberList runs loadMembers on the store thread, which fetches a page of 20
 * viewers; applyMemberList or markError then stores a new copy of that room's state in
 * memberStates. notifyStateChanged invalidates the room's current data source so paging rereads
 * the id list, and posts changed load status and total count. The list holds user ids plus one
 * trailing marker id, and reaching "id_more_loading" at the end asks for the next page.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import androidx.paging.DataSource
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.LiveDataHolder
import app.live.LiveMemberListState2
import app.live.SequentialIds
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.putEntry
import app.live.safeSubList
import app.live.subscribeOnIO
import androidx.paging.toLiveData
import com.velmenia.live.core.redux.LoadStatus
import app.live.ApiManager
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.data.been.UserListBean

class LiveMemberListViewModel2 : BaseViewModel() {

	/**
	 * Each holder maps roomNo to its latest value, so one holder serves every room.
	 */
	val loadStatus = LiveDataHolder<Map<Int, LoadStatus>>()
	val totalCount = LiveDataHolder<Map<Int, Int>>()

	/**
	 * Replaced with a new map through putEntry on every change rather than edited in place.
	 */
	var memberStates: Map<Int, LiveMemberListState2> = mapOf()
	/**
	 * Filled by the factory whenever paging creates a source, so only the newest source per room
	 * gets invalidated.
	 */
	var dataSources: Map<Int, ItemPositionalDataSource> = mapOf()

	fun requestMemberList(initial: Boolean, roomId: Int, roomNo: Int) {
		runOnStore {
			loadMembers(initial, roomId, roomNo)
		}
	}

	private fun markError(initial: Boolean, roomNo: Int) {
		val mls = memberStates[roomNo] ?: LiveMemberListState2()
		// A first load is replaced by a single id_error marker; after that the loaded rows stay and
		// the loading marker becomes id_no_more.
		val error = if (initial) listOf("id_error") else mls.list - "id_more_loading" + "id_no_more"
		memberStates = memberStates.putEntry(roomNo, mls.copy(loading = LoadStatus.FAILURE, list = error))
		notifyStateChanged(roomNo)
	}

	fun getMemberPagedList(roomId: Int, roomNo: Int): LiveData<PagedList<UWrapper>> {
		return createDataSourceFactory(roomNo).toLiveData(20, boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
			override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
				// the trailing loading marker asks for the next page
				if ("id_more_loading" == itemAtEnd.id) requestMemberList(false, roomId, roomNo)
			}
		})
	}


	private fun loadMembers(initial: Boolean, roomId: Int, roomNo: Int) {
		val loading = memberStates[roomNo]?.loading
		// A request for a room already loading is dropped; only initial loads set LOADING here, so
		// a failed or finished state lets the next request through.
		if (loading != null && loading.isLoading()) return

		markLoading(initial, roomNo)

		// An initial load always asks for page 1; otherwise the stored page plus one, so after the
		// first page (page 1) the next request asks for page 2.
		val page = if (!initial) (memberStates[roomNo]?.page ?: 0) + 1 else 1
		ApiManager.getInstance().apiService.getRoomMemberViewers(roomId, roomNo, page, 20)
				.map(ApiResultDataMapper<UserListBean>())
				.subscribeOnIO()
				.observeOnStore()
				.subscribe(object : SimpleSubscriber<UserListBean>() {
					override fun onNext(t: UserListBean) {
						applyMemberList(initial, roomNo, t)
					}

					override fun onError(e: Throwable) {
						super.onError(e)
						markError(initial, roomNo)
					}
				})

	}

	private fun notifyStateChanged(roomNo: Int) {
		dataSources[roomNo]?.invalidate() //notifyDataSetChanged
		// Status is compared by reference and count by equality, and each is posted only when it
		// differs from what the holder already has.
		if (loadStatus.value?.get(roomNo) !== memberStates[roomNo]?.loading) memberStates[roomNo]?.loading?.also { loadStatus.setValue(loadStatus.value.orEmpty().putEntry(roomNo, it)) }
		if (totalCount.value?.get(roomNo) != memberStates[roomNo]?.totalCount) memberStates[roomNo]?.totalCount?.also { totalCount.setValue(totalCount.value.orEmpty().putEntry(roomNo, it)) }
	}

	private fun markLoading(initial: Boolean, roomNo: Int) {
		if (initial) {
			memberStates = memberStates.putEntry(roomNo, (memberStates[roomNo] ?: LiveMemberListState2()).copy(loading = LoadStatus.LOADING))
			loadStatus.setValue(loadStatus.value.orEmpty().putEntry(roomNo, LoadStatus.LOADING))
		}
	}

	private fun applyMemberList(initial: Boolean, roomNo: Int, bean: UserListBean) {
		val content = bean.content ?: emptyList()
		val mls = memberStates[roomNo] ?: LiveMemberListState2()
		if (initial) {
			if (content.isEmpty()) memberStates = memberStates.putEntry(roomNo, mls.copy(
					page = 1,
					loading = LoadStatus.SUCCESS,
					totalCount = 0,
					list = listOf("id_empty")))
			else memberStates = memberStates.putEntry(roomNo, mls.copy(
					page = 1,
					loading = LoadStatus.SUCCESS,
					totalCount = bean.totalElements,
					list = content.map { it.id.toString() }.let { if (it.size < 20) it + "id_no_more" else it + "id_more_loading" },
					data = content.associate { (it.id.toString() to it) }))
		} else {
			// An empty later page swaps the loading marker for id_no_more and leaves page
			// unchanged.
			if (content.isEmpty()) {
				memberStates = memberStates.putEntry(roomNo, mls.copy(
						list = mls.list - "id_more_loading" + "id_no_more"))
			} else memberStates = memberStates.putEntry(roomNo, mls.copy(
					page = mls.page + 1,
					list = (mls.list - "id_more_loading" + content.map { it.id.toString() }) + "id_more_loading",
					data = mls.data + content.associate { (it.id.toString() to it) }))
		}
		notifyStateChanged(roomNo)
	}


	private fun createDataSourceFactory(roomNo: Int) = MemberListDataSourceFactory(this, roomNo)


	private class MemberListDataSourceFactory(private val model: LiveMemberListViewModel2, private val roomNo: Int) : DataSource.Factory<Int, UWrapper>() {
		override fun create(): DataSource<Int, UWrapper> {
			// Each new source replaces the room's entry, which is how invalidation in
			// notifyStateChanged reaches it.
			return MemberListPositionalDataSource(this).also { model.dataSources = model.dataSources.putEntry(roomNo, it) }
		}

		private class MemberListPositionalDataSource(private val factory: MemberListDataSourceFactory) : ItemPositionalDataSource() {
			override fun countItems(): Int = factory.model.memberStates[factory.roomNo]?.list?.size ?: 0
			override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
				val ml = factory.model.memberStates[factory.roomNo]
				// The range is clamped to the list size; a row comes from HomeCache when present,
				// otherwise it is built from the stored bean, which is null for marker ids.
				return ml?.list.orEmpty().safeSubList(Math.max(0, startPosition), Math.min(ml?.list.orEmpty().size, startPosition + loadCount)).map { id ->
					HomeCache.get(id) ?: UWrapper(type = SequentialIds.firstId, id = id, data = ml?.data?.get(id))
				}
			}

		}

	}

}
