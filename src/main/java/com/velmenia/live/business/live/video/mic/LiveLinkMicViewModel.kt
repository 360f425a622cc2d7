/*
 * Keeps the link-mic state of live rooms: who is linked right now, whether the current user is one
 * of them, and a paged list of applicants for each room. Applicant loading runs from
 * requestLinkApplyingList through loadApplyingList to the server, and then to applyApplyingResult
 * or setLoadFailure. Both rewrite roomStates and call notifyStateInvalidate, which publishes the
 * loading status, invalidates that room's paging source and posts a RoomChangedEvent. IM messages
 * and server replies adjust linkingList and roomStates in place, so data sources built by
 * createDataSourceFactory read the latest state on their next load.
 */
package com.velmenia.live.business.live.video.mic

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import live.ApiParams
import app.live.ApiResultDataMapper as ApiResultTransform
import app.live.ApiResultTransformer
import app.live.HomeCache
import app.live.ItemPositionalDataSource
import app.live.ItemTypeIds
import app.live.LinkMicApplyingBeAcceptedEvent
import app.live.LiveLinkMicApplyingState
import app.live.LoadingObserver
import app.live.RoomChangedEvent
import app.live.RtcEngineFacade
import app.live.SimpleSubscriber
import app.live.UWrapper
import app.live.attachLifecycle
import app.live.insertOrMoveAt
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnMain
import app.live.plusAll
import app.live.plusElement
import app.live.putAllPairs
import app.live.putEntry
import app.live.replaceNonNull
import app.live.replaceValue
import app.live.safeSubList
import app.live.subscribeOnIO
import app.live.withoutElement
import com.velmenia.live.R
import com.velmenia.live.core.redux.LoadStatus
import app.live.DebugLogger
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.runOnStore
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.showToastMessage
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LinkPersonalBean
import com.velmenia.live.data.been.LinkingBean
import com.velmenia.live.data.been.MicWaitingListBeen
import com.velmenia.live.data.been.convert
import kotlin.math.max
import kotlin.math.min

class LiveLinkMicViewModel : ViewModel() {
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Holds the newest data source for each room number; each create() call replaces it, and
     * notifyStateInvalidate invalidates it.
     */
    val pagingSources = mutableMapOf<Int, ItemPositionalDataSource>()

    /**
     * One LiveData shared by all rooms, mapping each room number to its load status.
     */
    private val loadings = MutableLiveData<Map<Int, LoadStatus>>()

    /**
     * The room key is paired with the linkers so observers can ignore updates for another room.
     */
    val linkingList = MutableLiveData<Pair<Int, List<LinkingBean>>>()

    val selfLinkingState = MutableLiveData<Pair<Int, Boolean>>()

    /**
     * Immutable map that is replaced whole on every change; data sources read it when they load,
     * not when they are built.
     */
    var roomStates: Map<Int, LiveLinkMicApplyingState> = mapOf()

    // Registers the room with an idle loading state and hands out the shared loading states.
    fun loadingsOf(roomNo: Int): MutableLiveData<Map<Int, LoadStatus>> {
        // Each call resets this room's entry to IDLE, even during a load, and returns the same
        // shared instance for every room.
        loadings.value = (loadings.value
                ?: mapOf()).putAllPairs(listOf(roomNo to LoadStatus.IDLE))
        return loadings
    }

    fun buildApplyingPagedList(roomId: Int, roomNo: Int): LiveData<PagedList<UWrapper>> {
        // The page size of 20 matches the page size sent in loadApplyingList.
        return createDataSourceFactory(roomNo).toLiveData(pageSize = 20,
                boundaryCallback = object : PagedList.BoundaryCallback<UWrapper>() {
                    override fun onItemAtEndLoaded(itemAtEnd: UWrapper) {
                        // The more-loading marker is appended only while another page may exist,
                        // so reaching it as the last item requests the next page.
                        if ("id_more_loading" == itemAtEnd.id) {
                            requestLinkApplyingList(false, roomId, roomNo)
                        }
                    }
                })
    }

    fun requestLinkApplyingList(initial: Boolean, roomId: Int, roomNo: Int) {
        runOnStore {
            loadApplyingList(initial, roomId, roomNo)
        }
    }

    private fun resetLinkingList(roomId: Int, linkingList: List<LinkingBean>) {
        logger.info("linkingList reset by api request result")
        // Uses setValue, so it must run on the main thread; its only caller runs after
        // observeOnMain.
        this.linkingList.value = roomId to linkingList
        for (linker in linkingList) {
            // Unmutes the remote audio of every linker that has a joinMemberId; linkers without
            // one are skipped.
            RtcEngineFacade.setRemoteMuted(linker.joinMemberId ?: continue, false)
        }
        updateSelfLinkingState(roomId, linkingList)
    }

    private fun addLinking(roomId: Int, newLinking: LinkingBean) {
        val linkingList = linkingList.value ?: return
        if (roomId != linkingList.first) return
        // Linkers are matched by joinMemberId here, so a repeated IM add is ignored.
        if (linkingList.second.any { it.joinMemberId == newLinking.joinMemberId }) return
        logger.info("linkingList add internal")
        // The new linker goes to the front of the list.
        val newList = this.linkingList.value?.second?.insertOrMoveAt(0, newLinking) ?: emptyList()
        this.linkingList.postValue(this.linkingList.value?.copy(second = newList))
        updateSelfLinkingState(roomId, newList)
        // When the added linker is the current user, it means their own application was accepted.
        if (newLinking.joinMemberId == getUser().id) {
            // 自己的连麦申请得到同意
            postEvent(LinkMicApplyingBeAcceptedEvent(roomId))
        }
    }

    fun addLinkingByIm(roomId: Int, data: LinkingBean) {
        logger.info("linkingList add by im")
        addLinking(roomId, data)
    }

    private fun removeLinking(roomId: Int, removeLinking: LinkingBean) {
        val linkingList = linkingList.value ?: return
        if (roomId != linkingList.first) return
        // Matching here uses id, not joinMemberId; submitLinkMic relies on this by passing a bean
        // with only id set.
        if (linkingList.second.none { it.id == removeLinking.id }) return
        logger.info("linkingList remove internal")
        val newValue = this.linkingList.value?.let {
            val toRemove = it.second.firstOrNull { l -> l.id == removeLinking.id }
            it.copy(second = it.second.withoutElement(toRemove))
        }
        this.linkingList.postValue(newValue)
        newValue?.let { updateSelfLinkingState(roomId, it.second) }
    }

    fun removeLinkingByIm(roomId: Int, data: LinkingBean) {
        logger.info("linkingList remove by im")
        removeLinking(roomId, data)
    }

    fun imDealUpdateLinkingInfo(roomId: Int, memberId: Int, voiceMode: Boolean) {
        val linkingList = linkingList.value ?: return
        if (roomId != linkingList.first) return
        if (linkingList.second.none { it.joinMemberId == memberId }) return
        logger.info("linkingList remove internal")
        this.linkingList.postValue(this.linkingList.value?.let { pair ->
            pair.copy(second = pair.second.replaceNonNull { it.takeIf { l -> l.joinMemberId == memberId }?.copy(joinType = if (voiceMode) 1 else 0) })
        })
    }

    private fun updateSelfLinkingState(roomId: Int, linkingList: List<LinkingBean>) {
        val isSelfLinking = linkingList.any { it.joinMemberId == getUser().id }
        // Posts only on a change of room or linking flag, so observers see no repeated values.
        if (this.selfLinkingState.value?.first == roomId
                && this.selfLinkingState.value?.second == isSelfLinking) return
        this.selfLinkingState.postValue(roomId to isSelfLinking)
    }

    private fun notifyStateInvalidate(roomNo: Int) {
        // Copies the room's status into the shared loadings map, but only when the room has a
        // status.
        roomStates[roomNo]?.loading?.let { loading ->
            loadings.postValue(loadings.value?.replaceValue(roomNo) { loading })
        }
        // Invalidating makes the paged list build a new source through createDataSourceFactory,
        // which reads the updated roomStates.
        pagingSources[roomNo]?.invalidate()
        // Placeholder entries ("id_...") are not counted as applicants.
        postEvent(RoomChangedEvent(roomNo, roomStates[roomNo]?.list?.count { !it.startsWith("id_") }
                ?: 0))
    }

    private fun createDataSourceFactory(roomNo: Int): DataSource.Factory<Int, UWrapper> =
            object : DataSource.Factory<Int, UWrapper>() {
                override fun create(): DataSource<Int, UWrapper> =
                        object : ItemPositionalDataSource() {
                            // The count includes marker entries, so they appear as rows in the
                            // paged list.
                            override fun countItems(): Int = roomStates[roomNo]?.list?.size ?: 0

                            override fun loadItems(startPosition: Int, loadCount: Int): List<UWrapper> {
                                val data = roomStates[roomNo]
                                val idList = data?.list ?: emptyList()
                                // Bounds are clamped to the list. For example, with 5 ids, start 0
                                // and count 20, the sublist covers 0 until 5.
                                val targetList = idList.safeSubList(max(0, startPosition), min(idList.size, startPosition + loadCount))
                                return targetList.map { id ->
                                    HomeCache[id] ?: UWrapper(
                                            type = ItemTypeIds.micApplyingType,
                                            id = id,
                                            liveLinkMicApplying = data?.data?.get(id)
                                    )
                                }
                            }
                        }.also {
                            pagingSources[roomNo] = it
                        }
            }

    private fun setLoading(isFirstPage: Boolean, roomNo: Int) {
        // Only first-page loads are marked LOADING, so the guard in loadApplyingList blocks
        // repeats only while a first page is in flight.
        if (isFirstPage) {
            roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo]
                    ?: LiveLinkMicApplyingState()).copy(loading = LoadStatus.LOADING))
        }
    }

    private fun setLoadFailure(isFirstPage: Boolean, roomNo: Int) {
        if (isFirstPage) {
            // A failed first page shows a single error marker in place of the list.
            roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo]
                    ?: LiveLinkMicApplyingState()).copy(list = listOf("id_error"), loading = LoadStatus.FAILURE))
        } else {
            roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo]
                    ?: LiveLinkMicApplyingState()).run {
                // A failed later page swaps the more-loading marker for the end marker, so the
                // boundary callback stops asking for pages.
                copy(list = list.withoutElement("id_more_loading").plusElement("id_no_more"), loading = LoadStatus.FAILURE)
            })
        }
        notifyStateInvalidate(roomNo)
    }

    private fun applyApplyingResult(isFirstPage: Boolean, roomNo: Int, content: List<MicWaitingListBeen.MicWaitingItemBean>) {
        if (isFirstPage) {
            if (content.isEmpty()) {
                // An empty first page becomes a single empty marker.
                roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).copy(page = 1, list = listOf("id_empty"), loading = LoadStatus.SUCCESS))
            } else {
                // A full page suggests more may follow. For example, 20 items end with the
                // more-loading marker, while 7 items end with the end marker.
                val hasMore = content.size >= 20
                roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).run {
                    val newList = content.map { it.id.toString() }
                    val resultList = if (hasMore) newList.plusElement("id_more_loading") else newList.plusElement("id_no_more")
                    copy(page = 1, list = resultList, data = data.putAllPairs(content.map { it.id.toString() to it }), loading = LoadStatus.SUCCESS)
                })
            }
        } else {
            roomStates = if (content.isEmpty()) {
                roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).run {
                    // An empty later page ends paging and leaves page unchanged.
                    copy(list = list.withoutElement("id_more_loading").plusElement("id_no_more"))
                })
            } else {
                roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).run {
                    // The more-loading marker is moved back to the end whatever the page size, so
                    // paging stops only when a page comes back empty.
                    copy(page = page + 1, list = list.withoutElement("id_more_loading").plusAll(content.map { it.id.toString() }).plusElement("id_more_loading"), data = data.putAllPairs(content.map { it.id.toString() to it }))
                })
            }
        }
        notifyStateInvalidate(roomNo)
    }

    fun dealAddApplyingInfo(roomNo: Int, data: MicWaitingListBeen.MicWaitingItemBean) {
        runOnStore {
            // Ids are compared as strings, so an applicant already listed is not added twice.
            if (roomStates[roomNo]?.list?.contains(data.id.toString()) == true) return@runOnStore
            roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).run {
                // For example, ["5", "id_more_loading"] plus applicant 9 becomes ["5", "9",
                // "id_more_loading"]. The marker is kept only if it was already there.
                val list = list
                        .withoutElement("id_empty")
                        .withoutElement("id_more_loading")
                        .plusElement(data.id.toString())
                        .let { if (this.list.contains("id_more_loading")) it.plusElement("id_more_loading") else it }
                copy(data = this.data.putAllPairs(listOf(data.id.toString() to data)), list = list)
            })
            notifyStateInvalidate(roomNo)
        }
    }

    fun dealRemoveApplyingInfo(roomNo: Int, data: MicWaitingListBeen.MicWaitingItemBean) {
        runOnStore {
            if (roomStates[roomNo]?.list?.contains(data.id.toString()) != true) return@runOnStore
            roomStates = roomStates.putEntry(roomNo, (roomStates[roomNo] ?: LiveLinkMicApplyingState()).run {
                // Only the id is removed from the list; its entry in data stays. For example,
                // ["5", "id_no_more"] without 5 becomes ["id_no_more"].
                val list = list.withoutElement(data.id.toString())
                copy(list = list)
            })
            notifyStateInvalidate(roomNo)
        }
    }

    fun inviteMic(roomId: Int) {
        // The request runs off the main thread and its result goes to a plain SimpleSubscriber.
        val disposable = apiService()
                .voiceConnectRoom(ApiParams.getInstance().requestRoomId(roomId.toString()))
                .compose(ApiResultTransformer())
        disposable.subscribeOnIO().subscribe(SimpleSubscriber())
    }

    fun cancelMicRequest(roomId: Int) {
        // Works the same way as inviteMic: the request is sent and its result goes to a plain
        // SimpleSubscriber.
        val disposable = apiService()
                .videoConnectRoom(ApiParams.getInstance().requestRoomId(roomId.toString()))
                .compose(ApiResultTransformer())
        disposable.subscribeOnIO().subscribe(SimpleSubscriber())
    }

    fun approveApplying(owner: LifecycleOwner,
                        roomId: Int,
                        roomNo: Int,
                        data: MicWaitingListBeen.MicWaitingItemBean,
                        callback: () -> Unit) {
        val disposable = apiService()
                .openConnect(ApiParams.getInstance().requestApplyMember(roomId.toString(), data.id.toString()))
                .compose(ApiResultTransformer())
        // The result is delivered on the main thread because onNext updates LiveData and runs the
        // caller's callback.
        val observable = disposable.subscribeOnIO().observeOnMain()
        val observer = object : SimpleSubscriber<ApiResult<*>>() {
            override fun onNext(t: ApiResult<*>) {
                // On success the linker list is reloaded from the server, the applicant leaves the
                // applying list, and then the caller is notified.
                loadLinkingList(roomId, roomNo)
                dealRemoveApplyingInfo(roomNo, data)
                callback.invoke()
            }
        }
        // The observer is tied to the owner through attachLifecycle before subscribing.
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }

    fun fetchCommonAccount(owner: LifecycleOwner, context: Context, callback: (Int) -> Unit) {
        // Fetches the fee for action 1 and passes the mapped Int to the callback on the main
        // thread; LoadingObserver receives the context and owner.
        apiService().getActionFee(1)
                .map(ApiResultTransform<Int>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : LoadingObserver<Int>(context, owner) {
                    override fun onNext(t: Int) {
                        callback(t)
                    }
                })
    }

    fun loadLinkingList(roomId: Int,
                        roomNo: Int) {
        apiService()
                .getConnectList(ApiParams.getInstance().requestRoomDetail(roomId.toString()))
                .map(ApiResultTransform<List<LinkingBean>>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<List<LinkingBean>>() {
                    override fun onNext(t: List<LinkingBean>) {
                        // The result is stored under roomNo as the room key, which the IM handlers
                        // then compare against their roomId argument.
                        resetLinkingList(roomNo, t)
                    }
                })
    }


    fun submitLinkMic(roomId: Int, roomNo: Int, invitedUid: Int, confirm: Int) {
        // The request runs off the main thread, and errors from it are swallowed by the empty
        // onError.
        apiService()
                .closeConnect(ApiParams.getInstance().requestClose(roomId.toString(), confirm.toString(), invitedUid.toString()))
                .compose(ApiResultTransformer())
                .subscribeOnIO()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onError(e: Throwable) {
                        // Errors are not reported.
                    }
                })
        // The local removal happens at once, without waiting for the server reply, and matches the
        // linker whose id equals invitedUid.
        removeLinking(roomNo, LinkingBean().apply { id = invitedUid })
    }

    fun sendLinkInvitation(applyId: Int, roomNo: Int, flag: Int, roomId: Int) {
        apiService()
                .cancelConnect(ApiParams.getInstance().requestCancelApply(applyId.toString(), roomNo.toString(), flag.toString(), roomId.toString()))
                .compose(ApiResultTransformer())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onNext(t: ApiResult<*>) {
                        // On success the current user's own id is removed from the room's applying
                        // list.
                        dealRemoveApplyingInfo(roomNo, MicWaitingListBeen.MicWaitingItemBean(id = getUser().id))
                    }
                })
    }

    fun applyLinkAsGuest(owner: LifecycleOwner, roomId: Int, roomNo: Int, failureCallback: () -> Unit) {
        // The raw ApiResult is not mapped, so onNext can branch on errcode itself.
        val observable = apiService()
                .connectApply(ApiParams.getInstance().requestRoomById(roomId.toString(), roomNo.toString()))
                .subscribeOnIO()
                .observeOnMain()
        val observer = object : SimpleSubscriber<ApiResult<LinkPersonalBean>>() {
            override fun onNext(t: ApiResult<LinkPersonalBean>) {
                when (t.errcode) {
                    0 -> {
                        showToast(R.string.guest_enrolled_success)
                        // The returned personal data is converted and added as the current user's
                        // applying entry.
                        dealAddApplyingInfo(roomNo, t.data.convert())
                    }
                    // The server refused the application; the caller handles it.
                    4005 -> failureCallback.invoke()
                    else -> {
                        // Other error codes show the server message, but only when there is one.
                        if (t.msg?.isNotEmpty() == true) {
                            t.msg?.let { showToastMessage(it) }
                        }
                    }
                }
            }
        }
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }

    private fun loadApplyingList(isFirstPage: Boolean, roomId: Int, roomNo: Int) {
        // Skips the call while a first-page load for this room is still marked as loading.
        if (roomStates[roomNo]?.loading?.isLoading() == true) return
        setLoading(isFirstPage, roomNo)
        // Later pages ask for the stored page plus one. For example, a stored page of 2 requests
        // page 3, and a missing state requests page 2.
        val page = if (isFirstPage) 1 else (roomStates[roomNo]?.page ?: 1) + 1
        apiService()
                .getApplyConnectList(ApiParams.getInstance().requestRoomPageOnly(roomId.toString(), page.toString(), 20.toString()))
                .map(ApiResultTransform<MicWaitingListBeen>())
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<MicWaitingListBeen>() {
                    override fun onNext(t: MicWaitingListBeen) {
                        // A null content is treated as an empty page, which ends paging or shows
                        // the empty marker.
                        applyApplyingResult(isFirstPage, roomNo, t.content ?: emptyList())
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // After the default error handling, failure markers are written for the
                        // page that failed.
                        setLoadFailure(isFirstPage, roomNo)
                    }
                })
    }

}
