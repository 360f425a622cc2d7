/*
 * Keeps the seat list of each multi-audio room, keyed by room number, and runs the seat actions
 * that change those lists. Most request methods call apiService on the IO scheduler and observe on
 * main. When errcode is 0 they either patch roomSeatInfos directly or reload the room through
 * loadSeatInfo, then pass any returned EncryptedInfo signatures to IMManager.sendEncrypted for
 * that room. A nonzero errcode is only logged. updateSeatInfo and updateSpeakerVolumeInfo let
 * outside callers push server lists and RTC volume reports into the same map, and seat changes
 * also switch remote audio muting through RtcEngineFacade.
 */
package com.velmenia.live.business.live.multiaudio

import android.content.Context

import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

import io.agora.rtc.IRtcEngineEventHandler

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import app.live.DebugLogger
import app.live.LiveDataHolder
import app.live.LoadingObserver
import app.live.RtcEngineFacade
import androidx.lifecycle.LifecycleOwner as ScopeOwner
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import app.live.replaceValue
import app.live.replaceNonNull
import app.live.removeIfMatches
import app.live.plusElement
import app.live.putEntry

class LiveMultiAudioViewModel : BaseViewModel() {

    /**
     * Created on first use and tagged with the runtime class's simple name, so log lines name the
     * concrete class.
     */
    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Maps room number to that room's seat list. Every writer below reassigns value starting from
     * the current map, or from an empty map if none is set yet, so observers see each change as a
     * single assignment.
     */
    val roomSeatInfos = LiveDataHolder<Map<Int, List<LiveSeatInfo>>>()

    fun requestSeatInvite(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        // Posts a report for the given room and member through createReport, passing the fixed
        // extra arguments unchanged. ApiResultTransformer sits in the chain before
        // ReportSuccessObserver, which only shows a toast.
        apiService().createReport(
            ApiParams.getInstance().requestReportRoom(roomNo.toString(), memberId.toString(), "", "1")
        ).compose(ApiResultTransformer<ApiResult<*>>()).subscribeOnIO().observeOnMain()
            .subscribe(ReportSuccessObserver(context, owner))
    }

    fun requestLinkMic(context: Context, owner: ScopeOwner, roomNo: Int, index: Int) {
        apiService().linkSeat(
            index,
            roomNo
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            // This is the only seat action that does not patch the list locally. Success triggers
            // a full reload through loadSeatInfo, so the caller's new seat appears only after
            // getMicInfo returns.
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    loadSeatInfo(roomNo)
                    // The IM broadcast happens only when the server returned signatures. Null data
                    // skips it, but the seat list is still updated.
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    // On failure the message is logged only if it is non-empty, and the cached
                    // seat list is left untouched.
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestSetAdmin(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        apiService().setVoiceRoomAdmin(
            roomNo,
            memberId
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestSetAdmin $roomNo")
                    // The lambda returns an admin-flagged copy for seats held by memberId and null
                    // for every other seat. The key room is roomNo, whether or not it already has
                    // an entry.
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.replaceNonNull { seat ->
                            if (seat.memberId != null && seat.memberId == memberId) {
                                seat.copy(isAdmin = 1)
                            } else {
                                null
                            }
                        }
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestKick(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        apiService().kickOutMic(
            roomNo,
            memberId
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestKick $roomNo")
                    // Drops every seat held by the kicked member from this room's list.
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.removeIfMatches { seat ->
                            seat.memberId != null && seat.memberId == memberId
                        }
                    }
                    // Mutes the kicked member's remote audio. updateSeatInfo unmutes every member
                    // it finds in a later server list, so a reload that still shows this member
                    // undoes the mute.
                    RtcEngineFacade.setRemoteMuted(memberId, true)
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestUnlockSeat(context: Context, owner: ScopeOwner, roomNo: Int, index: Int) {
        apiService().unlockSeat(
            index,
            roomNo
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    // Removes the entry at this mic index without adding a replacement, so an
                    // unlocked slot has no seat object until the next reload.
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.removeIfMatches { seat ->
                            seat.micIndex == index
                        }
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestCancelHost(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        apiService().revokeVoiceRoomHost(
            roomNo,
            memberId
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestCancelHost $roomNo")
                    // Works like requestSetHost, but the matching member's copy gets isHost = 0.
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.replaceNonNull { seat ->
                            if (seat.memberId != null && seat.memberId == memberId) {
                                seat.copy(isHost = 0)
                            } else {
                                null
                            }
                        }
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestLockSeat(context: Context, owner: ScopeOwner, roomNo: Int, index: Int) {
        apiService().lockSeat(
            index,
            roomNo
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestLockSeat $roomNo")
                    // The locked slot is replaced by a bare placeholder with micStatus 1 and no
                    // member. For example, with seats at indices 0, 1 and 2, locking 1 removes
                    // that seat and appends the placeholder at the end, giving the order 0, 2, 1.
                    // The list is therefore not kept sorted by index.
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.removeIfMatches {
                            it.micIndex == index
                        }.plusElement(LiveSeatInfo(micStatus = 1, micIndex = index))
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    fun requestSetHost(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        apiService().setVoiceRoomHost(
            roomNo,
            memberId
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestSetHost $roomNo")
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.replaceNonNull { seat ->
                            if (seat.memberId != null && seat.memberId == memberId) {
                                seat.copy(isHost = 1)
                            } else {
                                null
                            }
                        }
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }

        })
    }

    /**
     * Failures are left to SimpleSubscriber. On success the room's list is replaced wholesale through
     * updateSeatInfo.
     */
    fun loadSeatInfo(roomNo: Int) {
        // ApiResultDataMapper turns the ApiResult into its seat list before the subscriber sees
        // it.
        apiService().getMicInfo(
            roomNo
        ).map(ApiResultDataMapper<List<LiveSeatInfo>>()).subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<List<LiveSeatInfo>>() {
                override fun onNext(t: List<LiveSeatInfo>) {
                    updateSeatInfo(roomNo, t)
                }
            })
    }

    fun requestOffLink(context: Context, owner: ScopeOwner, roomNo: Int) {
        apiService().offLink(
            roomNo
        ).compose(ApiResultTransformer<ApiResult<*>>()).subscribeOnIO().observeOnMain()
            .subscribe(object : LoadingObserver<ApiResult<*>>(context, owner) {
                // onNext does not inspect errcode here, unlike the EncryptedInfo actions. Reaching
                // it removes the current user's seat, matched through getUser().id, and nothing is
                // sent over IM.
                override fun onNext(t: ApiResult<*>) {
                    logger.info("requestOffLink $roomNo")
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.removeIfMatches { seat ->
                            seat.memberId != null && seat.memberId == getUser().id
                        }
                    }
                }
            })
    }

    fun requestCancelAdmin(context: Context, owner: ScopeOwner, roomNo: Int, memberId: Int) {
        apiService().revokeVoiceRoomAdmin(
            roomNo,
            memberId
        ).subscribeOnIO().observeOnMain().subscribe(object : LoadingObserver<ApiResult<EncryptedInfo?>>(context, owner) {
            override fun onNext(t: ApiResult<EncryptedInfo?>) {
                if (t.errcode == 0) {
                    logger.info("requestCancelAdmin $roomNo")
                    roomSeatInfos.value = (roomSeatInfos.value
                        ?: mapOf()).replaceValue(roomNo) { seats ->
                        seats.replaceNonNull { seat ->
                            if (seat.memberId != null && seat.memberId == memberId) {
                                seat.copy(isAdmin = 0)
                            } else {
                                null
                            }
                        }
                    }
                    t.data?.let {
                        IMManager.sendEncrypted(roomNo, it.aseSignature, it.rsaSignature)
                    }
                } else {
                    val msg = t.msg
                    if (msg != null && msg.isNotEmpty()) {
                        logDebug(msg)
                    }
                }
            }
        })
    }

    /**
     * 按说话人音量列表直接更新房间麦位的音量，本人对应的 uid 为 0
     */
    fun updateSpeakerVolumeInfo(roomNo: Int, speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>) {
        // Returns early when the room has no cached list, so volume reports for rooms that were
        // never loaded do not create entries.
        roomSeatInfos.value?.get(roomNo) ?: return
        // Each seat's volume is written in place and the same list is handed back, so the
        // reassignment wraps the existing seat objects rather than copies.
        roomSeatInfos.value = (roomSeatInfos.value ?: mapOf()).replaceValue(roomNo) { seats ->
            for (seat in seats) {
                if (seat.memberId != null && seat.memberId == getUser().id) {
                    // Example: with speakers [uid 0 → 120, uid 42 → 30], the current user's seat
                    // gets 120, a seat held by member 42 gets 30, and a seat held by member 7 or
                    // an empty seat gets 0. Any seat not found in the report is reset to 0 rather
                    // than keeping its old value.
                    seat.volume = speakers.firstOrNull { it.uid == 0 }?.volume ?: 0
                } else {
                    seat.volume = speakers.firstOrNull { it.uid == seat.memberId }?.volume ?: 0
                }
            }
            seats
        }
    }

    fun updateSeatInfo(roomNo: Int, seats: List<LiveSeatInfo>) {
        // Every member seated in the incoming list is unmuted before the list is stored, which
        // reverses a mute set earlier by requestKick.
        seats.forEach {
            it.memberId?.let { memberId ->
                RtcEngineFacade.setRemoteMuted(memberId, false)
            }
        }
        logger.info("updateSeatInfo $roomNo $seats")
        // Replaces this room's list wholesale and keeps the other rooms' entries from the current
        // map.
        roomSeatInfos.value = (roomSeatInfos.value
                ?: mapOf()).putEntry(roomNo, seats)
    }
}
