/*
 * LiveRoomViewModel keeps live-room state per room id in two maps: roomInfo holds a RoomMemberInfo
 * for each room, and streamerState holds a StreamerState for each room. Network calls go through
 * ApiManager on the IO scheduler and are mostly observed on the main thread. Their results, like
 * IM-driven updates, copy the room's current RoomMemberInfo with a changed field and write back
 * the map returned by putEntry. Nearly every updater returns silently when the room has no entry
 * yet, so insertRoomInfo or a finished requestJoinRoom must run first. Outgoing chat, barrage
 * signatures, enter notices and follow notices are handed to IMManager.
 */
package com.velmenia.live.business.live.video.roominfo

import android.content.Context
import com.velmenia.live.R
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import app.live.DebugLogger
import app.live.LiveDataHolder
import com.velmenia.live.core.utils.analyticsReportWithArg
import app.live.ApiManager
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.CreateLiveRoomBean
import com.velmenia.live.data.been.FollowBean
import com.velmenia.live.data.been.HostTaskExpDto
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.LiveEndInfoBean
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.SendGiftBean
import com.velmenia.live.data.been.charge.UserChargeData
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.LoadingObserver
import app.live.RoomMemberInfo
import app.live.sharedLong
import app.live.SimpleSubscriber
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.putEntry
import app.live.subscribeOnIO
import kotlin.math.max
import io.reactivex.functions.Consumer
import androidx.lifecycle.LifecycleOwner
import io.reactivex.functions.Function
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable

/**
 * 直播间相关信息
 */
class LiveRoomViewModel : ViewModel() {

    /**
     * Created on first use and tagged with the runtime class's simple name; every roomInfo write
     * logs through it first.
     */
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }

    // 主播视频流状态
    val streamerState = MutableLiveData<Map<Int, StreamerState>>()

    // 直播间信息
    val roomInfo = LiveDataHolder<Map<Int, RoomMemberInfo>>()

    /**
     * 更新直播间所有基本信息
     */
    fun insertRoomInfo(roomId: Int, data: LiveListPageBean.LiveItemPageBean) {
        logger.info("insertRoomInfo $roomId $data")
        // Replaces the room's entry wholesale: joinRoomBean, state and liveEndInfo fall back to
        // RoomMemberInfo defaults, so anything stored earlier for the room is dropped.
        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, RoomMemberInfo(liveItem = data)))
    }

    /**
     * 更新直播间接口的自身信息
     */
    fun updateSelfDiamond(roomId: Int, diamond: Int?) {
        val info = roomInfo.value?.get(roomId)
        if (info != null) {
            // A null diamond keeps the old count, for example 50 stays 50; otherwise the given
            // value wins, even if it is lower.
            val newItemData = info.liveItem.copy(diamondNum = diamond
                ?: info.liveItem.diamondNum)
            val newInfo = info.copy(liveItem = newItemData)
            logger.info("updateRoomInfo $roomId updateRoomSelfDiamond $diamond")
            roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, newInfo))
        }
    }

    /**
     * 更新直播间接口的用户信息
     */
    fun queryUserChargeData(roomId: Int) {
        // The entry is looked up when the response arrives, not at call time. If the room was
        // never inserted, the balance is discarded.
        ApiManager.getInstance().apiService.getChargeData().map(ApiResultDataMapper()).subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<UserChargeData>() {
            override fun onNext(chargeData: UserChargeData) {
                roomInfo.value?.get(roomId)?.let { info ->
                    logger.info("updateRoomInfo $roomId queryUserChargeData")
                    // The balance is converted with toInt and written as diamondNum; the rest of
                    // liveItem and the entry are kept.
                    roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, info.copy(liveItem = info.liveItem.copy(diamondNum = chargeData.balance.toInt()))))
                }
            }
        })
    }

    /**
     * 刷新直播间信息
     */
    fun refreshRoomDetail(roomId: Int) {
        ApiManager.getInstance().apiService.getRoomDetail(ApiParams.getInstance().requestRoomByNo(roomId.toString()))
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain().subscribe(object : SimpleSubscriber<LiveListPageBean.LiveItemPageBean>() {
                override fun onNext(liveItem: LiveListPageBean.LiveItemPageBean) {
                    // Replaces the whole liveItem with the fresh detail but keeps joinRoomBean,
                    // state and liveEndInfo from the existing entry.
                    roomInfo.value?.get(roomId)?.let { info ->
                        logger.info("updateRoomInfo $roomId requestRefreshRoomDetail")
                        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, info.copy(liveItem = liveItem)))
                    }
                }
            })
    }

    /**
     * 申请进入观看直播
     */
    fun requestJoinRoom(roomNo: Int,
                        roomId: Int,
                        isInvited: Int,
                        hostTaskExpDto: HostTaskExpDto? = null) {
        // The join result is flattened through resolveJoinRoomResult, which may start a second
        // request for room detail. The subscriber therefore sees either a ready-made
        // RoomMemberInfo or the combined join-plus-detail one.
        val joinObservable = ApiManager.getInstance().apiService.initRoom(ApiParams.getInstance().requestInvite("$roomNo", "$roomId", isInvited))
            .subscribeOnIO().flatMap(
                Function<ApiResult<JoinRoomBean>, Observable<RoomMemberInfo>> {
                    resolveJoinRoomResult(roomId, it)
                })
        joinObservable
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<RoomMemberInfo>() {
                // Any failure, in either the join or the follow-up detail request, records the
                // room as LIVE_END with a placeholder liveItem whose isFollowMember is 1, the same
                // shape as the 6001 branch.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    logger.info("updateRoomInfo $roomId requestJoinRoom onError")
                    val room = RoomMemberInfo(
                        liveItem = LiveListPageBean.LiveItemPageBean(isFollowMember = 1),
                        state = RoomState.LIVE_END)
                    roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, room.copy(liveItem = room.liveItem)))
                }


                override fun onNext(t: RoomMemberInfo) {
                    logger.info("updateRoomInfo $roomId requestJoinRoom onNext $t")
                    // With a host task supplied, a new entry is built from the task and t.liveItem
                    // only. t's joinRoomBean fields and state are dropped, and no enter notice is
                    // sent.
                    if (hostTaskExpDto != null) {
                        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, RoomMemberInfo(
                            joinRoomBean = JoinRoomBean(taskDto = hostTaskExpDto),
                            liveItem = t.liveItem)))
                    } else {
                        // 更新接口信息
                        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId, t))
                        // A join that went through tells the room, with the member's mount.
                        t.joinRoomBean?.let { IMManager.notifyEnterRoom(roomId, it.mountsDto) }
                    }

                }
            })
    }

    /**
     * Turns the join response into one observable by errcode: 6001 yields a LIVE_END placeholder,
     * 0 chains a room-detail request, and any other code yields ENTER_DENIED with the server
     * message as stateTip.
     */
    private fun resolveJoinRoomResult(roomId: Int, result: ApiResult<JoinRoomBean>): Observable<RoomMemberInfo> {
        when (result.errcode) {
            // 6001：直播已结束
            6001 -> {
                val room = RoomMemberInfo(
                    liveItem = LiveListPageBean.LiveItemPageBean(isFollowMember = 1),
                    state = RoomState.LIVE_END)
                return Observable.just(room)
            }
            0 -> {
                // The detail request keys on roomId as the room number, and the join's data is
                // carried into the result by the closure over result.
                val liveInfoSingle =
                    ApiManager.getInstance().apiService.getRoomDetail(ApiParams.getInstance().requestRoomByNo("$roomId"))
                        .doOnNext(object : Consumer<ApiResult<LiveListPageBean.LiveItemPageBean>> {
                            override fun accept(value: ApiResult<LiveListPageBean.LiveItemPageBean>) {
                                // Runs before ApiResultDataMapper, so the clock offset is updated
                                // even if the mapper then rejects the response.
                                updateServerTimeOffset(value.serverTime)
                            }
                        })
                        .map(ApiResultDataMapper())
                        .map(object : Function<LiveListPageBean.LiveItemPageBean, RoomMemberInfo> {
                            override fun apply(liveItem: LiveListPageBean.LiveItemPageBean): RoomMemberInfo {
                                return RoomMemberInfo(joinRoomBean = result.data, liveItem = liveItem)
                            }
                        })
                // Subscribes the inner request on IO so it does not run on whatever thread the
                // flatMap delivered on.
                return liveInfoSingle.subscribeOnIO()
            }
            else -> {
                val member = RoomMemberInfo(state = RoomState.ENTER_DENIED, stateTip = result.msg)
                return Observable.just(member)
            }
        }
    }

    private fun updateServerTimeOffset(serverTime: Long) {
        // The offset is local time minus server time. For example, local 1000500 and server
        // 1000000 give 500, meaning the device clock reads 500 ms ahead.
        sharedLong = System.currentTimeMillis() - serverTime
        logger.info("video room fixedServerTimeOffset liveServerTimeOffset ${sharedLong} ${System.currentTimeMillis()} $serverTime")
    }


    /**
     * 观众退出直播间
     */
    fun leaveRoom(roomNo: Int) {
        // Fire-and-forget: the result is not read, and onError is overridden empty so failures are
        // silent.
        ApiManager.getInstance().apiService.roomHostLeave(roomNo.toString()).subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<ApiResult<*>>() {
            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 通知直播间返回
     */
    fun notifyHomeBack(roomId: Int) {
        // Same fire-and-forget pattern as leaveRoom, keyed by roomId instead of a room number.
        ApiManager.getInstance().apiService.roomHostComeBack(roomId.toString()).subscribeOnIO().observeOnMain().subscribe(object : SimpleSubscriber<ApiResult<*>>() {
            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * 将直播间类型更新为私密
     */
    fun setRoomLiveTypePrivate(roomId: Int) {
        roomInfo.value?.get(roomId)?.let { info ->
            logger.info("updateRoomInfo $roomId updateRoomLiveTypeToPrivate")
            // Sets isCovert to 1 through postValue rather than setValue; the map is built from the
            // value read now.
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(liveItem = info.liveItem.copy(isCovert = 1))))
        }

    }

    /**
     * 更新直播间用户禁言状态
     */
    fun setRoomShutUpState(roomId: Int, isShutUp: Boolean) {
        roomInfo.value?.get(roomId)?.let { info ->
            logger.info("updateRoomInfo $roomId updateRoomInfoIsShutUpByIM $isShutUp")
            // Stores the IM flag as 1 for muted and 0 otherwise; sendBarrage and sendRoomMessage
            // check this value before sending.
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(liveItem = info.liveItem.copy(isShutUp = if (isShutUp) 1 else 0))
            ))
        }
    }

    /**
     * 粉丝团人数加一
     */
    fun increaseRoomFansCount(roomId: Int) {
        roomInfo.value?.get(roomId)?.let { info ->
            logger.info("updateRoomInfo $roomId updateRoomInfoIncreaseFansCount")
            // A null fansClubDto stays null, so nothing is counted. Otherwise the count rises by
            // one, for example 9 becomes 10.
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(liveItem = info.liveItem.copy(fansClubDto = info.liveItem.fansClubDto?.copy(
                    fansCount = (info.liveItem.fansClubDto?.fansCount ?: 0) + 1)))
            ))
        }
    }

    /**
     * 通过IM消息更新用户身份
     */
    fun setIdentityByIM(roomId: Int, isAdmin: Boolean) {
        roomInfo.value?.get(roomId)?.let { info ->
            logger.info("updateRoomInfo $roomId updateRoomInfoIdentityByIM $isAdmin")
            // Any existing identity is overwritten with 3 when isAdmin is true and 1 when false;
            // sendRoomMessage forwards this value to IM.
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(liveItem = info.liveItem.copy(identity = if (isAdmin) 3 else 1))
            ))
        }
    }

    // 类型为1时消耗粉丝免费弹幕，为0时消耗普通免费弹幕
    private fun updateBarrageBySent(roomId: Int, diamond: Int, barrageType: Int) {
        // diamondNum takes the server's post-send balance. Only the counter matching barrageType
        // drops by one, floored at 0, so fansBarrageFree 0 with type 1 stays 0. Types other than 0
        // or 1 touch neither counter.
        roomInfo.value?.get(roomId)?.let { info ->
            logger.info("updateRoomInfo $roomId updateRoomInfoSelfDiamondBySentBarrage $diamond $barrageType")
            roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(liveItem = info.liveItem.copy(
                    diamondNum = diamond,
                    fansBarrageFree = if (barrageType == 1) {
                        max(0, info.liveItem.fansBarrageFree - 1)
                    } else {
                        info.liveItem.fansBarrageFree
                    },
                    barrageFree = if (barrageType == 0) max(0, info.liveItem.barrageFree - 1) else info.liveItem.barrageFree))
            ))
        }
    }

    fun updateStreamerState(roomId: Int, state: StreamerState) {
        // Unlike the roomInfo updaters, this one needs no existing entry; any room id is added or
        // replaced.
        streamerState.postValue(streamerState.value.orEmpty().putEntry(roomId, state))
    }

    fun updateOwnerCoin(roomId: Int, coin: Int?) {
        val info = roomInfo.value?.get(roomId)
        if (info != null) {
            // The coin count never goes down. With 120 stored, an update of 100 keeps 120, 150
            // sets 150, and null keeps 120.
            val newCoin = coin ?: info.liveItem.goldBeanNum
            val newItemData = info.liveItem.copy(
                goldBeanNum = max(newCoin, info.liveItem.goldBeanNum))


            val newInfo = info.copy(liveItem = newItemData)
            logger.info("updateRoomInfo $roomId updateRoomOwnerCoin $coin")
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId, newInfo))
        }
    }

    fun updateTaskByIM(roomId: Int, taskDto: HostTaskExpDto?) {
        val info = roomInfo.value?.get(roomId)
        if (info != null) {
            // A null taskDto keeps the stored task. If the entry has no joinRoomBean, it stays
            // null and the new task is discarded.
            val newTaskDto = taskDto ?: info.joinRoomBean?.taskDto
            val newInfo = info.copy(joinRoomBean = info.joinRoomBean?.copy(taskDto = newTaskDto))
            logger.info("updateRoomInfo $roomId updateRoomInfoTaskByIM $taskDto")
            roomInfo.postValue(roomInfo.value.orEmpty().putEntry(roomId, newInfo))
        }
    }

    /**
     * 创建直播间
     */
    fun createLiveRoom(context: Context, owner: LifecycleOwner, roomNo: Int, title: String, cover: String, roomLabelId: Int, isPrivate: Boolean,
                       callback: (roomId: Int, taskDto: HostTaskExpDto?) -> Unit) {
        // The title goes through the sensitive-word filter, and a null result becomes an empty
        // string. The callback fires only when ApiResultDataMapper yields a CreateLiveRoomBean,
        // carrying the new room id and task.
        ApiManager.getInstance().apiService.createRoom(ApiParams.getInstance().requestCreateRoom(isPrivate, "$roomNo", SensitiveFilterHelper.filterText(title)
            ?: "", cover, 0, roomLabelId))
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : LoadingObserver<CreateLiveRoomBean>(context, owner) {
                override fun onNext(t: CreateLiveRoomBean) {
                    callback.invoke(t.roomId, t.taskDto)

                }
            })
    }

    fun fetchLiveEndInfo(context: Context, owner: LifecycleOwner, roomId: Int) {
        // Whatever the errcode, the room is marked ended; a non-zero code substitutes a default
        // LiveEndInfoBean for the server data.
        ApiManager.getInstance().apiService.stopRoom(ApiParams.getInstance().requestRoomNoNewBuilder(roomId.toString()))
            .subscribeOnIO().observeOnMain()
            .subscribe(object : LoadingObserver<ApiResult<LiveEndInfoBean>>(context, owner) {
                override fun onNext(result: ApiResult<LiveEndInfoBean>) {
                    updateLiveEndState(roomId, if (result.errcode == 0) result.data else LiveEndInfoBean())
                }
            })
    }

    fun updateLiveEndState(roomId: Int, data: LiveEndInfoBean) {
        val info = roomInfo.value?.get(roomId)
        if (info != null) {
            // A stored stopReason of 1 sticks. If the earlier end info had 1 and the new data says
            // 0, 1 is kept.
            val isStoppedBanned = (info.liveEndInfo?.stopReason == 1)
            logger.info("updateRoomInfo $roomId updateRoomLiveEndState $data")
            // Callers are on the main thread; set at once so no stale map is posted over newer state.
            roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomId,
                info.copy(
                    liveEndInfo = data.copy(stopReason = if (isStoppedBanned) 1 else data.stopReason),
                    state = RoomState.LIVE_END
                )))
        }
    }

    /**
     * Returns without a request when the room is unknown, and shows the mute toast when isShutUp
     * is 1. Text is filtered before sending.
     */
    fun sendBarrage(owner: LifecycleOwner, roomId: Int, selfRole: Int, data: String, barrageType: Int, rechargeCallback: () -> Unit) {
        val info = roomInfo.value?.get(roomId)
        if (info != null) {
            if (info.liveItem.isShutUp == 1) {
                showToast(R.string.mute_tip)
                return
            }

            val observable = ApiManager.getInstance().apiService.sendBarrage(ApiParams.getInstance().requestScreenText("$roomId", SensitiveFilterHelper.filterText(data) ?: "", barrageType))
                .subscribeOnIO()
                .observeOnMain()
            val subscriber = object : SimpleSubscriber<ApiResult<SendGiftBean>>() {
                override fun onNext(result: ApiResult<SendGiftBean>) {
                    when (result.errcode) {
                        0 -> {
                            analyticsReportWithArg("LiveBulletSuc", "$selfRole")
                            // Only errcode 0 touches local state: the balance and free counters
                            // update, and the returned signatures are handed to IM.
                            updateBarrageBySent(roomId, result.data.diamondNum, barrageType)
                            result.data?.msgInfo?.run {
                                IMManager.sendEncrypted(roomId, aseSignature, rsaSignature)
                            }
                        }
                        // 4005：触发充值回调
                        4005 -> {
                            rechargeCallback.invoke()
                        }
                        else -> {
                            logDebug(result.msg)
                        }
                    }
                }
            }
            // Ties the subscriber to the owner's lifecycle before subscribing, so the binding is
            // in place when the request starts.
            subscriber.attachLifecycle(owner)
            observable.subscribe(subscriber)
        }
    }

    fun updateRoomStatus(roomNo: Int, roomStatus: Int) {
        // No observeOnMain here: the transformer and subscriber run off the main thread, nothing
        // is read from the result, and errors are swallowed.
        ApiManager.getInstance().apiService.exitRoom(ApiParams.getInstance().requestRoomById("$roomNo", "$roomStatus"))
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onError(e: Throwable) {
                }
            })
    }

    fun sendRoomMessage(roomId: Int, identity: Int, data: String) {
        // Only liveItem is needed; the mute flag and the identity forwarded to IM both come from
        // the stored room data.
        val info = roomInfo.value?.get(roomId)?.liveItem
        if (info != null) {
            if (info.isShutUp == 1) {
                showToast(R.string.mute_tip)
                return
            }
            identity.also {
                // The identity parameter feeds only this analytics event; IM receives the stored
                // liveItem.identity instead.
                analyticsReportWithArg("LiveMsgSus", it.toString())
            }

            IMManager.sendMessage(roomId, data, info.identity)
        }

    }

    fun followAnchor(roomNo: Int, roomId: Int, memberId: Int,) {
        // On success the local follow state flips, a toast shows, and a follow message goes to the
        // room through IM with identity 0 and a fixed color string.
        ApiManager.getInstance().apiService.follow(ApiParams.getInstance().requestFollow(memberId.toString(), roomNo, roomId.toString()))
            .map(ApiResultDataMapper())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<FollowBean>() {
                override fun onNext(t: FollowBean) {
                    setFollowState(roomId, true)
                    showToast(R.string.followed)
                    IMManager.sendMessage(roomId, getResString(R.string.i_followed_the_anchor), 0, "#FEE001")
                }
            })
    }

    /**
     * The parameter is used as the key into roomInfo; followAnchor passes its roomId here.
     */
    fun setFollowState(roomNo: Int, isFollowed: Boolean) {
        roomInfo.value?.get(roomNo)?.let { info ->
            logger.info("updateRoomInfo $roomNo updateFollowState $isFollowed")
            // isFollowMember becomes 1 or -1, and the follower count moves by one, floored at 0.
            // For example, 5 becomes 6 on follow, while 0 stays 0 on unfollow.
            roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo,
                info.copy(liveItem = info.liveItem.copy(
                    isFollowMember = if (isFollowed) 1 else -1,
                    followMemberNum = max(0, info.liveItem.followMemberNum + if (isFollowed) 1 else -1)
                ))
            ))
        }
    }
}
