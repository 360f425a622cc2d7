package com.velmenia.live.business.live.multiaudio.roominfo

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.live.ApiManager
import app.live.ApiResultDataMapper
import app.live.DebugLogger
import app.live.LoadingObserver
import app.live.SimpleSubscriber
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.putEntry
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FollowBean
import com.velmenia.live.data.been.LiveEndInfoBean
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.data.been.LiveMultiAudioRoomInfo
import com.velmenia.live.data.been.SendGiftBean
import com.velmenia.live.data.been.live.im.IMAudioGiftSentInfo
import com.velmenia.live.data.been.live.multiaudio.MultiAudioJoinWrapper
import live.ApiParams

/**
 * The state of every multi-audio room of the activity, keyed by roomNo; the counterpart of the
 * video rooms' LiveRoomViewModel.
 */
class LiveMultiAudioRoomViewModel : ViewModel() {

    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }

    val roomInfo = MutableLiveData<Map<Int, LiveMultiAudioInfo>>()

    /** The same map as roomInfo, read by the pages that only follow the room state. */
    val roomInfos: MutableLiveData<Map<Int, LiveMultiAudioInfo>> get() = roomInfo

    /**
     * Stores the room from its list entry, replacing whatever was stored for roomNo.
     */
    fun putRoomFromListItem(roomNo: Int, item: LiveListPageBean.LiveItemPageBean) {
        logger.info("putRoomFromListItem $roomNo")
        val info = LiveMultiAudioRoomInfo(
            barragePrice = item.barragePrice,
            diamondNum = item.diamondNum,
            goldBeanNum = item.goldBeanNum,
            isFollowMember = item.isFollowMember,
            isShutUp = item.isShutUp,
            roomId = item.roomId,
            roomName = item.roomName.orEmpty(),
            roomNo = item.roomNo,
            roomOwnerId = item.roomOwnerId,
            roomOwnerNickName = item.roomOwnerNickName,
            roomOwnerProfilePicture = item.roomOwnerProfilePicture,
            vipLevel = item.vipLevel,
            headframeUrl = item.headframeUrl
        )
        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo, LiveMultiAudioInfo(roomInfo = info)))
    }

    /** Per room, how many intros were saved; an answer asked for before the last save keeps it. */
    private val introSaves = mutableMapOf<Int, Int>()

    /**
     * Asks the server for the room and stores its answer, keeping the end info and state known
     * locally, and the intro saved since it was asked for.
     */
    fun refreshRoomInfo(roomNo: Int) {
        val saves = introSaves[roomNo]
        ApiManager.getInstance().apiService.getVoiceRoomInfo(roomNo)
            .map(ApiResultDataMapper())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<LiveMultiAudioInfo>() {
                override fun onNext(t: LiveMultiAudioInfo) {
                    val old = roomInfo.value?.get(roomNo)
                    val room = if (introSaves[roomNo] == saves) t.roomInfo
                        else t.roomInfo?.copy(introduction = old?.roomInfo?.introduction)
                    roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo, t.copy(roomInfo = room,
                        endInfo = old?.endInfo ?: t.endInfo,
                        state = if (old?.state == RoomState.LIVE_END) old.state else t.state)))
                }
            })
    }

    private fun updateRoom(roomNo: Int, block: (LiveMultiAudioRoomInfo) -> LiveMultiAudioRoomInfo) {
        val info = roomInfo.value?.get(roomNo) ?: return
        val room = info.roomInfo ?: return
        roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo, info.copy(roomInfo = block(room))))
    }

    fun updateDiamondNum(roomNo: Int, diamondNum: Int) {
        logger.info("updateDiamondNum $roomNo $diamondNum")
        updateRoom(roomNo) { it.copy(diamondNum = diamondNum) }
    }

    fun updateGoldBeanNum(roomNo: Int, goldBeanNum: Int) {
        logger.info("updateGoldBeanNum $roomNo $goldBeanNum")
        updateRoom(roomNo) { it.copy(goldBeanNum = goldBeanNum) }
    }

    fun updateDiamondAndGold(roomNo: Int, diamondNum: Int, goldBeanNum: Int) {
        logger.info("updateDiamondAndGold $roomNo $diamondNum $goldBeanNum")
        updateRoom(roomNo) { it.copy(diamondNum = diamondNum, goldBeanNum = goldBeanNum) }
    }

    fun updateIntro(roomNo: Int, intro: String?) {
        introSaves[roomNo] = (introSaves[roomNo] ?: 0) + 1
        updateRoom(roomNo) { it.copy(introduction = intro) }
    }

    /** The owner's edited intro: saved on the server, then shown. */
    fun editIntro(roomNo: Int, intro: String) {
        ApiManager.getInstance().apiService.editVoiceRoom(roomNo, intro)
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(result: ApiResult<*>) {
                    if (result.errcode == 0) updateIntro(roomNo, intro) else result.msg?.let { logDebug(it) }
                }
            })
    }

    /**
     * A gift sent in the room: the owner's gold follows the count the message carries (a missing
     * count keeps the current one).
     */
    fun applyGiftSentInfo(roomNo: Int, info: IMAudioGiftSentInfo) {
        val gold = info.roomOwnerGold ?: return
        updateRoom(roomNo) { it.copy(goldBeanNum = gold) }
    }

    /**
     * Moves the room to LIVE_END with the given end info.
     */
    fun applyLiveEndInfo(roomNo: Int, endInfo: LiveEndInfoBean) {
        logger.info("applyLiveEndInfo $roomNo $endInfo")
        Handler(Looper.getMainLooper()).post {
            val info = roomInfo.value?.get(roomNo) ?: LiveMultiAudioInfo()
            roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo,
                info.copy(endInfo = endInfo, state = RoomState.LIVE_END)))
        }
    }

    /**
     * The owner ends the room: the server stops it and its end info is applied. A failed answer
     * still ends the room, with empty end info.
     */
    fun endLive(context: Context, owner: LifecycleOwner, roomNo: Int) {
        ApiManager.getInstance().apiService.stopRoom(ApiParams.getInstance().requestRoomNoNewBuilder(roomNo.toString()))
            .subscribeOnIO().observeOnMain()
            .subscribe(object : LoadingObserver<ApiResult<LiveEndInfoBean>>(context, owner) {
                override fun onNext(result: ApiResult<LiveEndInfoBean>) {
                    applyLiveEndInfo(roomNo, if (result.errcode == 0 && result.data != null) result.data else LiveEndInfoBean())
                }
            })
    }

    /**
     * Enters the room (the page became the visible one): 0 keeps the signatures to relay and loads
     * the room, 6001 ends it, any other code denies entry with the server's message; a failed
     * request ends it, as in the video rooms.
     */
    fun joinRoom(roomNo: Int) {
        logger.info("joinRoom $roomNo")
        ApiManager.getInstance().apiService.joinVoiceRoom(roomNo)
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<MultiAudioJoinWrapper>>() {
                override fun onNext(result: ApiResult<MultiAudioJoinWrapper>) {
                    val info = roomInfo.value?.get(roomNo) ?: LiveMultiAudioInfo()
                    val joined = when (result.errcode) {
                        0 -> info.copy(carryIM = result.data?.encryptInfo)
                        6001 -> info.copy(state = RoomState.LIVE_END)
                        else -> info.copy(state = RoomState.ENTER_DENIED, stateTip = result.msg)
                    }
                    roomInfo.setValue(roomInfo.value.orEmpty().putEntry(roomNo, joined))
                    if (result.errcode == 0) refreshRoomInfo(roomNo)
                }

                override fun onError(e: Throwable) {
                    applyLiveEndInfo(roomNo, LiveEndInfoBean())
                }
            })
    }

    /** Leaves the room (the page is no longer the visible one, or its view is gone). */
    fun leaveRoom(roomNo: Int) {
        logger.info("leaveRoom $roomNo")
        ApiManager.getInstance().apiService.leaveVoiceRoom(roomNo)
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(result: ApiResult<*>) {
                    if (result.errcode != 0) logger.info("leaveRoom $roomNo ${result.msg}")
                }

                override fun onError(e: Throwable) {
                    logger.info("leaveRoom $roomNo $e")
                }
            })
    }

    /**
     * A barrage: sent as a paid screen text. 4005 (not enough diamonds) calls rechargeCallback.
     */
    fun sendBarrage(roomNo: Int, selfRole: Int, text: String, rechargeCallback: () -> Unit) {
        val room = roomInfo.value?.get(roomNo)?.roomInfo ?: return
        if (room.isShutUp == 1) {
            showToast(R.string.mute_tip)
            return
        }
        ApiManager.getInstance().apiService.sendBarrage(ApiParams.getInstance().requestScreenText("$roomNo", SensitiveFilterHelper.filterText(text) ?: "", 0))
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<SendGiftBean>>() {
                override fun onNext(result: ApiResult<SendGiftBean>) {
                    when (result.errcode) {
                        0 -> {
                            result.data?.let { data ->
                                updateDiamondNum(roomNo, data.diamondNum)
                                data.msgInfo?.run {
                                    IMManager.sendEncrypted(roomNo, aseSignature, rsaSignature)
                                }
                            }
                        }
                        4005 -> rechargeCallback.invoke()
                        else -> logDebug(result.msg)
                    }
                }
            })
    }

    fun sendImMessage(roomNo: Int, selfRole: Int, text: String) {
        val room = roomInfo.value?.get(roomNo)?.roomInfo ?: return
        if (room.isShutUp == 1) {
            showToast(R.string.mute_tip)
            return
        }
        IMManager.sendMessage(roomNo, text, room.identity)
    }

    fun followUser(roomId: Int, roomNo: Int, memberId: Int) {
        ApiManager.getInstance().apiService.follow(ApiParams.getInstance().requestFollow(memberId.toString(), roomNo, roomId.toString()))
            .map(ApiResultDataMapper())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<FollowBean>() {
                override fun onNext(t: FollowBean) {
                    updateRoom(roomNo) { it.copy(isFollowMember = 1) }
                    showToast(R.string.followed)
                    IMManager.sendMessage(roomNo, getResString(R.string.i_followed_the_anchor), 0, "#FEE001")
                }
            })
    }
}
