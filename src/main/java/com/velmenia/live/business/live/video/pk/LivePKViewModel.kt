/*
 * Holds per-room cross-room match state for a live screen and publishes it through observable
 * holders that a view can watch. Server calls feed their results into applyPKInfo, which is the
 * single place that writes pkInfoMap, pushes pkResult and decides whether a countdown timer runs.
 * The timer's per-second ticks recompute the remaining match time from matchExpireTime and, once
 * it reaches zero, call quitPK, which feeds applyPKInfo again. All rooms share one pkTimer field,
 * so starting, stopping or clearing the timer for one room also ends the timer of any other room.
 */
package com.velmenia.live.business.live.video.pk

import live.ApiParams

import app.live.ApiResultDataMapper
import app.live.ApiResultTransformer
import app.live.BaseViewModel
import app.live.DebugLogger
import io.reactivex.disposables.Disposable
import app.live.LiveDataHolder
import io.reactivex.Observable
import app.live.PkTimeReporter
import app.live.RtcEngineFacade
import app.live.SimpleSubscriber
import app.live.TimestampHolder
import app.live.observeOnMain
import app.live.putEntry
import app.live.subscribeOnIO
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.live.pk.LivePKInfo
import java.util.concurrent.TimeUnit

class LivePKViewModel : BaseViewModel() {

    /**
     * Tracks the state of the latest requestPKInfo call, so a non-forced request can be skipped
     * while one is still loading.
     */
    private var loadStatus: LoadStatus? = null
    /**
     * Single subscription shared by every room; each applyPKInfo call and removePKInfo dispose it
     * before anything else happens.
     */
    private var pkTimer: Disposable? = null

    /**
     * Emits the room number with its newest info after each applyPKInfo, or with null after
     * removePKInfo.
     */
    val pkResult = LiveDataHolder<Pair<Int, LivePKInfo?>>()

    val pkInfoMap = LiveDataHolder<Map<Int, LivePKInfo>>()

    val pkVisible = LiveDataHolder<Boolean>()

    /**
     * Remaining milliseconds per room, never below zero.
     */
    val matchCountdown = LiveDataHolder<Map<Int, Long>>()

    /**
     * Forwards each emitted info for the captured room to applyPKInfo.
     */
    inner class LivePKInfoSubscriber(private val roomNo: Int, private val roomOwnerId: Int) : SimpleSubscriber<LivePKInfo>() {
        override fun onNext(t: LivePKInfo) {
            applyPKInfo(roomNo, roomOwnerId, t)
        }
    }

    fun fetchRoomPKInfo(
        roomNo: Int,
        roomOwnerId: Int
    ) {
        // Only a successful result leads on to a forced requestPKInfo for the same room; errors go
        // to the base subscriber.
        apiService().pkFailed("")
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(pkInfo: ApiResult<*>) {
                    requestPKInfo(roomNo, roomOwnerId)
                }
            })
    }
    //拉去跨房信息
    fun fetchPKInfo(roomNo: Int, roomOwnerId: Int) {
        apiService().pkStart()
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(LivePKInfoSubscriber(roomNo, roomOwnerId))
    }

    fun endMatchIfExpired(roomNo: Int, roomOwnerId: Int) {
        // Does nothing for a room with no entry; a missing expire time counts as 0, so the clamped
        // countdown is 0 and the match is quit.
        pkInfoMap.value?.get(roomNo)?.let { pkInfo ->
            val countdown = Math.max(
                0L,
                (pkInfo.matchExpireTime() ?: 0L) - System.currentTimeMillis()
            )
            if (countdown <= 0) {
                quitPK(roomNo, roomOwnerId)
            }
        }
    }

    //请求开始跨房
    fun startPK(roomNo: Int, roomOwnerId: Int) {
        // Both success and failure run doReport, so the local state is updated even when the
        // server call fails.
        apiService().pkClose()
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    doReport()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    doReport()
                }


                private fun doReport() {
                    pkInfoMap.value?.get(roomNo)?.let {
                        // Reports the duration using the start time of the room's entry from
                        // before it is replaced just below.
                        PkTimeReporter.reportPkDuration(it.pkStartTime())
                    }
                    applyPKInfo(
                        roomNo,
                        roomOwnerId,
                        LivePKInfo(3)
                    )
                }
            })
    }

    //请求结束跨房
    fun quitPK(roomNo: Int, roomOwnerId: Int) {
        val livePKInfo = pkInfoMap.value?.get(roomNo)
        // The local entry is replaced before the cancel call is made, but only if the room already
        // has one.
        if (livePKInfo != null) {
            applyPKInfo(
                roomNo, roomOwnerId, LivePKInfo(-2)
            )
        }
        apiService().cancelPKMatch()
            .compose(ApiResultTransformer())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    applyPKInfo(roomNo, roomOwnerId, LivePKInfo(3))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure an info is applied only if the room still has an entry, for
                    // example when removePKInfo has not cleared it meanwhile.
                    if (pkInfoMap.value?.get(roomNo) != null) {
                        applyPKInfo(
                            roomNo,
                            roomOwnerId,
                            LivePKInfo(0)
                        )
                    }
                }
            })
    }

    //查询跨房状态
    fun queryPK(roomNo: Int, roomOwnerId: Int) {
        // Applied at once so observers see a new value before the match response arrives; a
        // failure replaces it with LivePKInfo(3).
        applyPKInfo(
            roomNo,
            roomOwnerId,
            LivePKInfo(-1)
        )
        apiService().pkMatch()
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<LivePKInfo>() {
                override fun onNext(t: LivePKInfo) {
                    applyPKInfo(roomNo, roomOwnerId, t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    applyPKInfo(roomNo, roomOwnerId, LivePKInfo(3))
                }

            })
    }

    fun syncPKTime(serverTime: Long) {
        // Stores local time minus server time; for example, a local clock of 1,000,500 ms and a
        // server time of 1,000,000 ms give an offset of 500.
        TimestampHolder.timestamp = System.currentTimeMillis().minus(serverTime)
        logger.info(
            "fixedPKTimeOffset pkTimeOffset " + TimestampHolder.timestamp + " " + System.currentTimeMillis() + " " + serverTime
        )
    }

    fun removePKInfo(roomNo: Int) {
        // Disposing here stops the shared timer for every room, not only roomNo.
        pkTimer?.dispose()
        val pkInfoMap = pkInfoMap.value ?: mapOf()
        // Removing the room's entry clears it, and pkResult then emits the room with no info.
        this.pkInfoMap.value = pkInfoMap - roomNo
        logger.info("removePKInfo")
        pkResult.value = Pair(roomNo, null)
    }

    fun closePKForOfflineUser(roomNo: Int, roomOwnerId: Int) {
        runOnUiThread {
            applyPKInfo(roomNo, roomOwnerId, LivePKInfo(3))
        }
    }

    // 同步跨房信息
    fun applyPKInfo(roomNo: Int, roomOwnerId: Int, pkInfo: LivePKInfo) {
        // Any status other than 0 stops ticking and writes the countdown once; status 0 starts a
        // fresh one-second interval.
        val match = pkInfo.pkStatus != 0

        if (match) {
            pkTimer?.dispose()
            updateCountdown(roomNo)
        } else {
            pkTimer?.dispose()
            // Each tick recomputes the countdown and may call quitPK, which calls applyPKInfo
            // again and so replaces this timer.
            pkTimer = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext { updateCountdown(roomNo);endMatchIfExpired(roomNo, roomOwnerId); }
                .subscribe()
        }

        if (pkInfo.pkStatus == 2) {
            pkInfo.memberId?.let {
                // The member's remote stream is unmuted through the RTC facade whenever status 2
                // arrives with a member id.
                RtcEngineFacade.setRemoteMuted(it, false)
            }
        }
        if (pkInfo.pkStatus == 3) {
            // Forces the displayed countdown for this room to 0 rather than deriving it from the
            // expire time.
            this.matchCountdown.value = (this.matchCountdown.value
                ?: mapOf()).putEntry(roomNo, 0L)
            logger.info("pkViewModel internal clearPKStreamDecoded roomNo $roomNo $roomOwnerId")
        }
        // The map is written before pkResult, so an observer of pkResult can read the new entry
        // from pkInfoMap.
        this.pkInfoMap.value = (this.pkInfoMap.value ?: mapOf()).putEntry(roomNo, pkInfo)
        logger.info("updatePKResult ${pkInfo.roomNo} ${pkInfo.isWin} ${pkInfo.isWin}")
        pkResult.value = Pair(roomNo, pkInfo)
    }

    fun setPKIdle(roomNo: Int) {
        val pkInfo = pkInfoMap.value?.get(roomNo)
        // Rewrites the entry only when its status is 0, and unlike applyPKInfo it emits nothing on
        // pkResult.
        if (pkInfo?.pkStatus == 0) {
            this.pkInfoMap.value =
                (this.pkInfoMap.value ?: mapOf()).putEntry(
                    roomNo,
                    LivePKInfo(3)
                )
        }
    }

    fun setPKVisible(visible: Boolean) {
        val visibleValue = this.pkVisible.value
        // Skips the write when the value is unchanged, so observers are not notified twice for the
        // same visibility.
        if (visibleValue != visible) {
            this.pkVisible.value = visible
        }
    }

    fun reportPKStatus(pkStatus: Int?, selfRoomNo: Int, crossRoomNo: Int?, remark: String) {
        // Feedback is sent only for status 3; the title joins both room numbers, for example
        // "selfRoomNo[12]crossRoomNo[34]".
        if (pkStatus == 3) {
            apiService()
                .sendFeedBack(
                    ApiParams.getInstance().requestTitle(
                        "selfRoomNo[$selfRoomNo]" +
                                "crossRoomNo[$crossRoomNo]", remark, "pk"
                    )
                )
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(ErrorLogSubscriber())
        }
    }

    fun requestPKInfo(
        roomNo: Int,
        roomOwnerId: Int,
        force: Boolean = true,
        crossRoomRemark: Pair<Int?, String>? = null
    ) {
        // force defaults to true, so only callers passing false are turned away while an earlier
        // request is loading.
        if (loadStatus === LoadStatus.LOADING && !force) {
            return
        }
        apiService().getPKInfo(roomNo)
            .doOnNext {
                // Reads the server time from the raw result before ApiResultDataMapper unwraps it
                // into LivePKInfo.
                syncPKTime(it.serverTime)
            }
            .map(ApiResultDataMapper())
            .subscribeOnIO()
            .observeOnMain()
            .doOnSubscribe { loadStatus = LoadStatus.LOADING }
            .doOnNext { loadStatus = LoadStatus.SUCCESS }
            .doOnError {
                loadStatus = LoadStatus.FAILURE
            }
            .subscribe(object : SimpleSubscriber<LivePKInfo>() {
                override fun onNext(pkInfo: LivePKInfo) {
                    applyPKInfo(roomNo, roomOwnerId, pkInfo)
                    crossRoomRemark?.run {
                        // A null cross-room number is reported as -1.
                        reportPKStatus(pkInfo.pkStatus, roomNo, first ?: -1, second)
                    }
                }


                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    logger.error("requestLivePKInfo error")
                    // setPKIdle changes only a status-0 entry; the applied LivePKInfo(3) then
                    // overwrites the entry in every case.
                    setPKIdle(roomNo)
                    applyIdleInfo()
                }

                private fun applyIdleInfo() {
                    applyPKInfo(roomNo, roomOwnerId, LivePKInfo(3))
                }

            })
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    override fun onCleared() {
        super.onCleared()
        // Stops the shared timer so no tick runs after the model is cleared.
        pkTimer?.dispose()
    }

    fun updateCountdown(roomNo: Int) {
        val countdown =
            Math.max(
                0L,
                (pkInfoMap.value?.get(roomNo)?.matchExpireTime() ?: 0L) - System.currentTimeMillis()
            )
        // Writes only when the value changed; with expire time now + 5,400 ms the tick stores
        // 5400, and once it has passed it stores 0 and then leaves it.
        val oldValue = matchCountdown.value?.get(roomNo)
        if (oldValue == null || oldValue != countdown) {
            matchCountdown.value = (matchCountdown.value ?: mapOf()).putEntry(roomNo, countdown)
        }
    }

    class ErrorLogSubscriber : SimpleSubscriber<ApiResult<*>>() {
        /**
         * The empty override drops feedback errors without calling the base handler.
         */
        override fun onError(e: Throwable) {

        }
    }
}
