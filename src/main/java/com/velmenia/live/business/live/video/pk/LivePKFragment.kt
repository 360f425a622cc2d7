/*
 * Shows a two-sided PK panel for one room page and keeps it in step with PK status, gift income
 * and video streams. When the activity's current position equals this page, the fragment attaches
 * its IM and RTC handlers and requests PK info. The pkInfoMap observer then drives each status
 * change: it starts polling timers, starts or stops the channel relay, binds the opponent's views
 * or resets everything. IM gift messages feed updateIncome, and RTC callbacks trigger refetches
 * and surface setup. pkInfo, pkResult, the fixed incomes, the render surfaces and the Disposable
 * tasks are shared across these paths, and release() tears all of them down when the view is
 * destroyed.
 */
package com.velmenia.live.business.live.video.pk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.beauty.BeautyHelper
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.video.pk.random.LivePkRandomDialogFragment
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.live.pk.LivePKInfo
import com.velmenia.live.data.been.live.pk.LivePKingGiftInfo
import app.live.CameraSwitchEvent as AttachRendererEvent
import app.live.BeautyDialog
import app.live.CameraRenderer
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import com.faceunity.FURenderer
import app.live.ImTransAdapter
import app.live.ImageUtils
import app.live.LiveEffectDialog
import app.live.EffectToggleState as LiveEffectEvent
import app.live.LiveLogFormatter
import app.live.PkOpponentClickEvent
import app.live.RefreshPKInfoEvent
import app.live.RtcEngineFacade
import app.live.TimeFormatter
import app.live.ToggleState
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_live_pk.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class LivePKFragment: DelayedLoadFragment() {
    private val logger by lazy { DebugLogger(this.javaClass.simpleName) }
    /**
     * These lazy values read the arguments written by newInstance; the arguments!! call throws if
     * the fragment was created without them. The first read happens once the view is set up.
     */
    private val selfRole by lazy { arguments!!.getInt("self_role") }
    private val selfPosition by lazy { arguments!!.getInt("position") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }
    /**
     * Both view models are scoped to the activity, so every fragment in the same activity gets the
     * same instances and sees the same LiveData.
     */
    private val pkViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LivePKViewModel::class.java) }
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }

    /**
     * Each start method disposes its task's previous subscription before creating a new one, so at
     * most one of each timer is running.
     */
    private var pkInfoCheckTask: Disposable? = null
    private var offlineCheckTask: Disposable? = null
    /**
     * pkInfo is the last PK info applied by the pkInfoMap observer. Its pkStatus is compared with
     * each incoming value to detect a change, and it is set to null whenever this page stops being
     * current.
     */
    private var pkInfo: LivePKInfo? = null
    /**
     * Once pkResult holds 1, 2 or 3, setPkResult ignores further calls until resetPkState sets it
     * back to null.
     */
    private var pkResult: Int? = null
    /**
     * pkBusy mirrors pkViewModel.pkVisible; while it is true, showRandomDialogIfNeeded does
     * nothing.
     */
    private var pkBusy = false
    /**
     * relayActive makes startChannelMediaRelay and stopChannelMediaRelay act only once per
     * start/stop pair.
     */
    private var relayActive = false
    /**
     * These hold the highest self income and the highest total seen so far, so updateIncome never
     * shows smaller numbers. fixedOtherIncome stores the total, not the opponent's share.
     */
    private var fixedSelfIncome = 0
    private var fixedOtherIncome = 0
    /**
     * visibleToUser is set by the currentPosition observer; the pkInfoMap and pkResult observers
     * do nothing while it is false.
     */
    private var visibleToUser = false

    private var audienceDecodeTask: Disposable? = null
    private var crossingTimeTask: Disposable? = null
    /**
     * For role 1, leftSurface comes from BeautyHelper together with broadcaster and beautySink.
     * For role 2, it is a plain RTC renderer view, and broadcaster and beautySink stay null.
     */
    private var leftSurface: SurfaceView? = null
    private var rightSurface: SurfaceView? = null
    private var broadcaster: CameraRenderer? = null
    private var beautySink: FURenderer? = null

    private var remoteInfoTask: Disposable? = null

    /**
     * imHandler is added and removed by the currentPosition observer, so IM messages are handled
     * only while this page is current.
     */
    private val imHandler = object : ImTransAdapter() {
        override fun onPKGift(data: IMTransInfo) {
            runOnUiThread {
                data.user?.let { LivePKingGiftInfo.from(it) }?.takeIf {
                    // A gift passes if it belongs to this room or to the opponent's room in
                    // pkInfo. While pkInfo is null, only gifts for this room pass.
                    it.roomNo == roomNo || it.roomNo == pkInfo.run { this?.roomNo }
                }?.let {
                    updateIncome(it.roomNo, it.income, it.totalPkIncome, it.isCrit == 1)
                }
            }
        }

        override fun onPKClose(data: IMTransInfo) {
            data.user?.let {
                // Only a close message for this room triggers closePKForOfflineUser; messages for
                // other rooms are ignored.
                if (it.roomNo == roomNo) {
                    pkViewModel.closePKForOfflineUser(roomNo, roomOwnerId)
                }
            }
        }
    }

    /**
     * Besides reacting to RTC callbacks, rtcHandler records the relay state, error and event
     * codes. The poll and report timers read these values to build their log text.
     */
    private val rtcHandler = object : IRtcEngineEventHandler() {
        var relayError = 0
            private set
        var relayState = 0
            private set
        // The relay callbacks add to this list while the main thread reads and clears it, so every
        // access is done inside synchronized(relayEvents).
        val relayEvents = ArrayList<Int>()

        // Called when a relay starts and when it stops, so the logged events cover only the
        // current relay session.
        fun clearRelayEvents() {
            synchronized(relayEvents) { relayEvents.clear() }
            relayError = 0
            relayState = 0
        }

        override fun onChannelMediaRelayEvent(code: Int) {
            synchronized(relayEvents) { relayEvents.add(code) }
        }

        override fun onChannelMediaRelayStateChanged(state: Int, error: Int) {
            relayState = state
            relayError = error
            // On relay state 3, the 2-second PK info poll is cancelled, the room's PK info is
            // fetched again, and status 3 is reported with a log of the relay state, error and
            // collected events.
            if (state == 3) {
                pkInfoCheckTask?.dispose()
                pkViewModel.fetchRoomPKInfo(roomNo, roomOwnerId)
                pkViewModel.reportPKStatus(3, roomNo, pkInfo?.roomNo ?: -1,
                        LiveLogFormatter.crossChannelLog(roomNo, relayState, relayError, synchronized(relayEvents) { relayEvents.joinToString("-") }))
            }
        }

        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            // Decoding the first frame from any user other than the owner prompts a PK info
            // refresh. Role 1 skips it once pkInfo is at status 3; role 2 always requests.
            runOnUiThread {
                if (uid != roomOwnerId) {
                    if (selfRole == 1) {
                        if (pkInfo?.pkStatus != 3 ) {
                            pkViewModel.fetchPKInfo(roomNo, roomOwnerId)
                        }
                    } else if (selfRole == 2) {
                        pkViewModel.requestPKInfo(roomNo, roomOwnerId)
                    }
                }
                // Surfaces are attached here only at status 2. This covers streams whose first
                // frame arrives after bindPkInfo has already created the surfaces.
                if (pkInfo?.pkStatus == 2) {
                    if (selfRole == 2 && uid == roomOwnerId) {
                        leftSurface?.let {
                            it.visibility = View.VISIBLE
                            RtcEngineFacade.setupRemoteVideo(it, roomOwnerId)
                        }
                    }
                    if (uid == pkInfo?.memberId) {
                        rightSurface?.let {
                            it.visibility = View.VISIBLE
                            RtcEngineFacade.setupRemoteVideo(it, uid)
                        }
                    }
                }
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            if (uid != roomOwnerId) {
                // Every user who joins, except the room owner, is muted as soon as they join.
                RtcEngineFacade.setRemoteMuted(uid, true)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread {
                if (uid != roomOwnerId) {
                    // Only the current opponent going offline starts the offline poll; other users
                    // leaving are ignored.
                    if (uid == pkInfo?.memberId) {
                        startOfflineStateCheckTask()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_pk, container, false)
    }

    private fun initialViews() {
        // Clicks on the right render area post PkOpponentClickEvent only for role 2; other roles
        // get no action.
        renderRight.setThrottleClickListener {
            if (selfRole == 2) {
                EventBus.getDefault().post(PkOpponentClickEvent())
            }
        }
    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // release() runs before super.onDestroyView, while the synthetic view references it uses
        // are still reachable.
        release()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        logger.info("$this onPause")
        // The EventBus subscription lives only between onResume and onPause, so the onEvent
        // handlers fire only while the fragment is resumed.
        EventBus.getDefault().unregister(this)
        // Pausing closes the broadcaster's camera; resumeBroadcaster reopens it with the same
        // resume/onResume pair used in setupRenderViews.
        pauseBroadcaster()
    }

    override fun onResume() {
        super.onResume()
        logger.info("$this onResume")
        EventBus.getDefault().register(this)
        resumeBroadcaster()
    }

    /**
     * release() stops the relay, detaches both handlers and drops this room's entry from the
     * shared view model. It then disposes every timer, cancels the fade-ins and removes the render
     * views, so no callback can touch views after they are destroyed.
     */
    private fun release() {
        logger.info("release")
        stopChannelMediaRelay()
        IMManager.removeListener(imHandler)
        RtcEngineFacade.removeEventListener(rtcHandler)
        pkViewModel.removePKInfo(roomNo)
        remoteInfoTask?.dispose()
        crossingTimeTask?.dispose()
        pkInfoCheckTask?.dispose()
        offlineCheckTask?.dispose()
        audienceDecodeTask?.dispose()
        animationViews.forEach { it.animate().cancel() }
        renderRight.setOnClickListener(null)

        releaseRenderViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        initialViews()

        viewModel.horizontalOffset.observe(viewLifecycleOwner, Observer {
            // The panel moves opposite to the shared horizontal offset; for example, an offset of
            // 40 gives translationX -40.
            pkDetail.translationX = -it.toFloat()
        })

        pkViewModel.pkVisible.observe(viewLifecycleOwner, Observer {
            pkBusy = it
        })

        // Each branch runs only when the status differs from pkInfo's. A sequence 0, 1, 2 first
        // starts the 2-second poll, then restarts it and adds the 10-second report and the relay,
        // and finally binds the panel, which cancels those timers. Status 3 resets the panel.
        // Because pkInfo becomes null when leaving the page, the first value after returning is
        // always treated as a change.
        pkViewModel.pkInfoMap.observe(viewLifecycleOwner, Observer {
            if (visibleToUser) {
                it?.get(roomNo)?.let { info ->
                    logger.info("pkViewModel.livePKInfo $info")
                    if (info.pkStatus == 0 && info.pkStatus != pkInfo?.pkStatus) {
                        startPKInfoCheckTask()
                        pkInfo = info
                    } else if (info.pkStatus == 1 && info.pkStatus != pkInfo?.pkStatus) {
                        startPKInfoCheckTask()
                        startCrossingTimeTask()
                        info.roomNo?.let { startChannelMediaRelay(it.toString()) }
                        pkInfo = info
                    } else if (info.pkStatus == 3 && info.pkStatus != pkInfo?.pkStatus) {
                        pKDecor.visibility = View.GONE
                        resetPkState()
                        stopChannelMediaRelay()
                        // showDisconnectedToast is called before pkInfo is replaced, so it can
                        // still see the previous status.
                        showDisconnectedToast(info)
                        pkInfo = info
                    } else if (info.pkStatus == 2 && info.pkStatus != pkInfo?.pkStatus) {
                        showRandomDialogIfNeeded()
                        pKDecor.visibility = View.VISIBLE
                        bindPkInfo(info)
                        info.roomNo?.let { startChannelMediaRelay(it.toString()) }
                        pkInfo = info
                    }
                    // Unlike the branches above, this runs on every status-2 update, so the
                    // 10-second decode report is re-armed each time one arrives.
                    if (info.pkStatus == 2) {
                        startAudienceDecodeTimeoutTask()
                    }
                }
            }
        })

        pkViewModel.pkResult.observe(viewLifecycleOwner, Observer { (uid, result) ->
            if (visibleToUser && uid == roomNo) {
                setPkResult(result)
            }
        })

        // Listens only while this fragment is the current page.
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            visibleToUser = it == selfPosition
            // Leaving the page detaches the handlers and hides the panel; returning reattaches
            // them and requests fresh PK info.
            if (it != selfPosition) {
                IMManager.removeListener(imHandler)
                RtcEngineFacade.removeEventListener(rtcHandler)
                pKDecor.visibility = View.GONE
                pkInfo = null
            } else {
                IMManager.addListener(imHandler)
                RtcEngineFacade.addEventListener(rtcHandler)
                pkViewModel.requestPKInfo(roomNo, roomOwnerId)
            }
        })
    }

    private fun showDisconnectedToast(info: LivePKInfo) {
        info.matchExpireTime().run {
            this ?: 0L
        }.let {
            // The remaining match time is clamped to zero, and a null expiry counts as 0. For
            // example, an expiry 5000 ms in the future gives 5000, while an expiry already past
            // gives 0.
            Math.max(0L, it - System.currentTimeMillis())
        }.let {
           // A previous status of 1 or 2 always shows the toast. A previous status of 0 shows it
           // only if match time remains, and a null previous status shows nothing.
           if (pkInfo?.pkStatus == 1) {
               showToast(R.string.pk_has_disconnected)
           } else if (pkInfo?.pkStatus == 2) {
               showToast(R.string.pk_has_disconnected)
           } else if (pkInfo?.pkStatus == 0) {
               if (it > 0) {
                   showToast(R.string.pk_has_disconnected)
               }
           }
        }
    }

    private fun setupRemoteVideo(pkInfo: LivePKInfo) {
        logger.info("$this setupPKRemoteVideo [$selfRole] ownerId $roomOwnerId pkUserId ${pkInfo.memberId}")
        rightSurface?.let {
            it.visibility = View.VISIBLE
            // The right surface shows the opponent's memberId, or uid 0 if it is null. Role 2 also
            // shows the owner on the left, because role 1's left surface comes from the local
            // beauty renderer.
            RtcEngineFacade.setupRemoteVideo(it, pkInfo.memberId ?: 0)
        }
        if (selfRole == 2) leftSurface?.let {
            it.visibility = View.VISIBLE
            RtcEngineFacade.setupRemoteVideo(it, roomOwnerId)
        }
        playStartAnimation()
    }

    /**
     * bindPkInfo cancels all pending polls and timers, rebuilds the surfaces and fills in the
     * result, header and countdown. It then starts a 1-second ticker that keeps the countdown
     * current and asks for the result once the PK has ended.
     */
    private fun bindPkInfo(v: LivePKInfo) {
        logger.info("set $v")
        pkInfoCheckTask?.dispose()
        crossingTimeTask?.dispose()
        audienceDecodeTask?.dispose()
        offlineCheckTask?.dispose()
        setupRenderViews()
        setupRemoteVideo(v)
        setPkResult(v)
        nicknameOther.text = v.nickName
        avatarOther.loadImage(ImageUtils.buildImageUrl(v.profilePicture, dp2px(22)), transform = Injection.circleCrop)
        updateCountdown(v)
        remoteInfoTask?.dispose()
        remoteInfoTask = Observable.interval(1, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            updateCountdown(v)
            requestPkResultIfNeeded(v)
        }.subscribe()
    }

    private fun requestPkResultIfNeeded(info: LivePKInfo) {
        // The request is made only when the PK is not running and pkResult is exactly 0; a null or
        // final result skips it.
        if (!info.getPking() && pkResult == 0) {
            logger.info("tryRequestPKResultInfo pking ${info.getPking()} punishing ${info.getPunishing()} livePkResult $pkResult")
            pkViewModel.requestPKInfo(roomNo, roomOwnerId, false)
        }
    }

    /**
     * The countdown shows the PK end time while pking and the punishment end time while punishing.
     * Remaining time is end time minus now and is not clamped.
     */
    private fun updateCountdown(info: LivePKInfo) {
        if (info.getPking()) {
            punishment.visibility = View.GONE
            countdown.visibility = View.VISIBLE
            val remaining = info.pkEndTime() - System.currentTimeMillis()
            countdown.text = TimeFormatter.formatDuration(remaining)
        } else if (info.getPunishing()) {
            punishment.visibility = View.VISIBLE
            countdown.visibility = View.GONE
            val remaining = info.punishEndTime() - System.currentTimeMillis()
            punishmentText.text = TimeFormatter.formatDuration(remaining)
        } else {
            punishment.visibility = View.GONE
            countdown.visibility = View.GONE
            // When neither phase is active, the ticker started in bindPkInfo disposes itself, so
            // it stops without a separate check.
            remoteInfoTask?.dispose()
        }
    }

    private fun setPkResult(info: LivePKInfo?) {
        logger.info("setPKResult pkResult $info")
        // This latch keeps the first final result. If the first call has isWin 1, a later call
        // with 2 returns here and also skips the income update below.
        if (pkResult == 3 || pkResult == 1 || pkResult == 2) {
            return
        }
        pkResult = info?.isWin

        // isWin 1 shows win on the left and lost on the right, 2 shows the reverse, and 3 shows
        // draw on both. Any other value, or null info, hides both images.
        when (info?.isWin) {
            3 -> {
                resultLeft.visibility = View.VISIBLE
                resultRight.visibility = View.VISIBLE
                resultLeft.setImageResource(R.mipmap.live_pk_draw)
                resultRight.setImageResource(R.mipmap.live_pk_draw)
            }
            1 -> {
                resultLeft.visibility = View.VISIBLE
                resultRight.visibility = View.VISIBLE
                resultLeft.setImageResource(R.mipmap.live_pk_win)
                resultRight.setImageResource(R.mipmap.live_pk_lost)
            }
            2 -> {
                resultLeft.visibility = View.VISIBLE
                resultRight.visibility = View.VISIBLE
                resultLeft.setImageResource(R.mipmap.live_pk_lost)
                resultRight.setImageResource(R.mipmap.live_pk_win)
            }
            else -> {
                resultLeft.visibility = View.GONE
                resultRight.visibility = View.GONE
            }
        }

        info?.let {
            // The result's pkIncome is applied as this room's income.
            updateIncome(roomNo, it.pkIncome, it.totalPkIncome, false)
        }
    }

    private fun setupRenderViews() {
        // Any previous surfaces are released first, so repeated binds never stack extra views in
        // the containers.
        releaseRenderViews()
        if (selfRole == 1) {
            // Render beauty renderer.
            val activity = activity ?: return
            // The helper returns a triple: the first element is added to the left container, the
            // second is resumed as the broadcaster, and the third is kept as beautySink for the
            // effect dialogs.
            BeautyHelper.provideBeautySurfaceView(activity).run {
                leftSurface = first.apply {
                    renderLeft.addView(this)
                }
                broadcaster = second.apply {
                    resume()
                    onResume()
                }
                beautySink = third
            }
        } else if (selfRole == 2) {
            // Render rtc render view.
            leftSurface = RtcEngine.CreateRendererView(renderLeft.context).apply {
                // The new view stays invisible until setupRemoteVideo or the first decoded frame
                // attaches a stream and makes it visible.
                visibility = View.INVISIBLE
                renderLeft.addView(this)
            }
        }
        // Render rtc render view.
        rightSurface = RtcEngine.CreateRendererView(renderRight.context).apply {
            visibility = View.INVISIBLE
            renderRight.addView(this)
        }
    }

    private fun releaseRenderViews() {
        leftSurface?.let {
            it.visibility = View.GONE
            // A view is removed only if its parent is still the container it was added to; the
            // field is cleared either way.
            if (it.parent == renderLeft) {
                renderLeft.removeView(it)
            }
            leftSurface = null
        }
        broadcaster?.let {
            // The broadcaster's camera is closed and the renderer paused, and beautySink is
            // cleared with it, so the effect dialogs stop opening.
            it.closeCamera()
            it.onPause()
            broadcaster = null
            beautySink = null
        }
        rightSurface?.let {
            it.visibility = View.GONE
            if (it.parent == renderRight) {
                renderRight.removeView(it)
            }
            rightSurface = null
        }
    }

    /**
     * resetPkState returns the panel to its state before any PK: no surfaces, no timers, no result
     * and zeroed incomes.
     */
    private fun resetPkState() {
        // Reset render views.
        releaseRenderViews()

        // Reset countdown.
        punishment.visibility = View.GONE
        countdown.visibility = View.GONE
        remoteInfoTask?.dispose()
        crossingTimeTask?.dispose()
        pkInfoCheckTask?.dispose()
        offlineCheckTask?.dispose()
        audienceDecodeTask?.dispose()

        // Reset PK info.
        pkResult = null
        fixedOtherIncome = 0
        fixedSelfIncome = 0
        setPkResult(null)

        // Reset PK progress.
        progress.run { updateProgress(0, 0) }
        ourValue.text = ""
        otherValue.text = ""
    }

    private fun startCrossingTimeTask() {
        // Role 2 never schedules this one-shot report. For other roles, it fires once 10 seconds
        // after the last start and logs the relay state, error and events.
        if (selfRole == 2) return
        logger.info("startCrossingTimeToLongReportTask ${crossingTimeTask?.isDisposed}")
        crossingTimeTask?.dispose()
        crossingTimeTask = Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOnIO().observeOnMain()
                .doOnNext {
                    logger.info("crossingTimeToLongReportTask onNext $it")
                    pkViewModel.reportPKStatus(pkInfo?.pkStatus, roomNo, pkInfo?.roomNo,
                            LiveLogFormatter.crossingTimeLog(roomNo, rtcHandler.relayState, rtcHandler.relayError,
                                    synchronized(rtcHandler.relayEvents) { rtcHandler.relayEvents.joinToString("-") }))
                }.subscribe()
    }

    private fun startPKInfoCheckTask() {
        logger.info("startPKInfoCheckTask ${pkInfoCheckTask?.isDisposed}")
        pkInfoCheckTask?.dispose()
        // The poll first fires after 2 seconds and then every 2 seconds. Each request carries the
        // opponent's room number paired with a relay log.
        pkInfoCheckTask = Observable.interval(2, 2, TimeUnit.SECONDS)
                .subscribeOnIO().observeOnMain()
                .doOnNext {
                    logger.info("startPKInfoCheckTask onNext $it")
                    pkViewModel.requestPKInfo(roomNo, roomOwnerId,
                            crossRoomRemark = pkInfo?.roomNo to LiveLogFormatter.wheelTrainingClosedLog(roomNo, rtcHandler.relayState, rtcHandler.relayError,
                                    synchronized(rtcHandler.relayEvents) { rtcHandler.relayEvents.joinToString("-") }))
                }.subscribe()
    }

    private fun startOfflineStateCheckTask() {
        logger.info("startPkUserOfflineStateCheckTask ${audienceDecodeTask?.isDisposed}")
        // Polls every 2 seconds and cancels itself after the third poll.
        offlineCheckTask?.dispose()
        offlineCheckTask = Observable.interval(2, 2, TimeUnit.SECONDS)
                .subscribeOnIO().observeOnMain()
                .doOnNext {
                    // Ticks 0, 1 and 2 arrive at 2, 4 and 6 seconds and request PK info; tick 3 at
                    // 8 seconds disposes the task.
                    if (it > 2) {
                        logger.info("startPkUserOfflineStateCheckTask onNext $it to cancel")
                        offlineCheckTask?.dispose()
                    } else {
                        logger.info("startPkUserOfflineStateCheckTask onNext $it")
                        pkViewModel.requestPKInfo(roomNo, roomOwnerId)
                    }
                }.subscribe()
    }

    private fun startAudienceDecodeTimeoutTask() {
        // Role 1 skips this report. For other roles, it fires 10 seconds after the most recent
        // status-2 update, unless a reset or release disposes it first.
        if (selfRole == 1) return
        logger.info("startAudienceDecodedTimeToLongReportTask ${audienceDecodeTask?.isDisposed}")
        audienceDecodeTask?.dispose()
        audienceDecodeTask = Observable.timer(10, TimeUnit.SECONDS)
                .subscribeOnIO().observeOnMain()
                .doOnNext {
                    logger.info("startAudienceDecodedTimeToLongReportTask onNext $it")
                    pkViewModel.reportPKStatus(pkInfo?.pkStatus, roomNo, pkInfo?.roomNo,
                            LiveLogFormatter.audienceDecodedLog(roomNo, getUser().id, roomOwnerId, pkInfo?.memberId))
                }.subscribe()
    }

    private fun startChannelMediaRelay(destRoomNo: String) {
        // Only role 1 relays. Switching from this room's channel to the destination room happens
        // once until stopChannelMediaRelay clears relayActive.
        if (selfRole == 1 && !relayActive) {
            logger.info("startChannelMediaRelay $destRoomNo")
            rtcHandler.clearRelayEvents()
            RtcEngineFacade.switchChannel(roomNo.toString(), destRoomNo)
            relayActive = true
        }
    }

    private fun stopChannelMediaRelay() {
        if (selfRole == 1 && relayActive) {
            logger.info("stopChannelMediaRelay")
            rtcHandler.clearRelayEvents()
            // The relay log is cleared before leaving, so later reports start from an empty event
            // list.
            RtcEngineFacade.leaveChannel()
            relayActive = false
        }
    }

    private fun showRandomDialogIfNeeded() {
        // The dialog opens only for role 1, when pkBusy is false and the shared map's current
        // entry for this room has status 2.
        if (selfRole == 1 && !pkBusy && pkViewModel.pkInfoMap.value?.get(roomNo)?.run { pkStatus == 2 } == true) {
            activity?.supportFragmentManager?.run {
                LivePkRandomDialogFragment.newInstance(roomNo, roomOwnerId).show(this)
            }

        }
    }

    private fun playStartAnimation() {
        logger.info("playPkStartAnimation")
        animationViews.forEach {
            // Each view in animationViews fades to full opacity over 300 ms; release() cancels any
            // fade still running.
            it.animate().alpha(1f).setDuration(300L).start()
        }
    }

    private val animationViews
        get() = arrayOf<View>(nicknameOther, avatarOther, countdown, our, ourValue, other, otherValue, progress)

    private fun updateIncome(uid: Int, income: Int, totalIncome: Int, crit: Boolean) {
        val isSelf = uid == roomNo
        // For this room, income is its own share. For the opponent's room, this room's share is
        // the total minus the opponent's income, clamped at 0.
        val curSelfIncome = if (isSelf) income else Math.max(0, totalIncome - income)
        // Shown incomes never decrease.
        val curOtherIncome = Math.max(0, Math.max(totalIncome, fixedOtherIncome) - Math.max(curSelfIncome, fixedSelfIncome))
        logger.info("notifyIncomeChanged self[$isSelf]" +
                "fixedSelfIncome[${Math.max(curSelfIncome, fixedSelfIncome)}]" +
                "fixedOtherIncome[$curOtherIncome] " +
                "$uid $income $totalIncome $crit")
        // Example: both fixed values start at 0, and a gift for the opponent arrives with income
        // 30 and total 100. Self becomes 70 and other 30, and the progress gets (70, 100). A later
        // self gift with income 60 and total 90 still shows 70 and 30.
        progress.run { updateProgress(Math.max(curSelfIncome, fixedSelfIncome), Math.max(totalIncome, fixedOtherIncome)) }
        ourValue.text = "${Math.max(curSelfIncome, fixedSelfIncome)}"
        otherValue.text = "${Math.max(0, Math.max(totalIncome, fixedOtherIncome) - Math.max(curSelfIncome, fixedSelfIncome))}"
        fixedSelfIncome = Math.max(curSelfIncome, fixedSelfIncome)
        fixedOtherIncome = Math.max(totalIncome, fixedOtherIncome)
        if (crit) {
            // A crit plays the burst on the receiving side: left for this room, right for the
            // opponent.
            showCritAnimation(isSelf)
        }
    }

    private fun showCritAnimation(self: Boolean) {
        // The animation plays once; the self-side copy is inserted at index 0 of the left
        // container, while the other side's copy is appended to the right one.
        LottieAnimationView(context).run {
            setAnimation("live_pk_crit.json")
            repeatCount = 0
            if (self) {
                animationLeft.addView(this, 0)
                // The view is removed after 2000 ms, and the timer is tied to the fragment's
                // lifecycle through attachLifecycle.
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOnIO().observeOnMain()
                        .doOnNext {
                            animationLeft.removeView(this@run)
                        }.subscribe().attachLifecycle(this@LivePKFragment)
            } else {
                animationRight.addView(this)
                Observable.timer(2000, TimeUnit.MILLISECONDS)
                        .subscribeOnIO().observeOnMain()
                        .doOnNext {
                            animationRight.removeView(this@run)
                        }.subscribe().attachLifecycle(this@LivePKFragment)
            }
            playAnimation()
        }
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    fun onEvent(event: RefreshPKInfoEvent) {
        // A RefreshPKInfoEvent simply triggers a new PK info request for this room.
        pkViewModel.requestPKInfo(roomNo, roomOwnerId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveEffectEvent) {
        context?.let {
            // The effect dialog opens only when beautySink exists, which happens only after
            // setupRenderViews has run for role 1.
            val renderer = beautySink ?: return@let
            LiveEffectDialog.Builder(it).apply {
                withRenderer(renderer)
                show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToggleState) {
        context?.let {
            // As with the effect dialog, the beauty dialog opens only while beautySink is set.
            val renderer = beautySink ?: return@let
            BeautyDialog.Builder(it).apply {
                withFuRenderer(renderer)
                show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AttachRendererEvent) {
        // The current broadcaster is handed to the RTC engine as its renderer; without one, the
        // event is ignored.
        broadcaster?.let {
            RtcEngineFacade.setRenderer(it)
        }
    }

    private fun resumeBroadcaster() {
        // resumeBroadcaster repeats the resume and onResume pair from setupRenderViews, so the
        // camera closed in pauseBroadcaster opens again.
        broadcaster?.apply {
            logger.info("broadcasterResume ${broadcaster}")
            resume()
            onResume()
        }
    }

    private fun pauseBroadcaster() {
        broadcaster?.apply {
            logger.info("broadcasterPause ${broadcaster}")
            // Unlike releaseRenderViews, this only closes the camera and keeps the broadcaster for
            // the next resume.
            closeCamera()
        }
    }

    companion object Factory {
        /**
         * These argument keys must match the ones read by the lazy properties, or those reads
         * would get 0 from the Bundle.
         */
        fun newInstance(position: Int, roomNo: Int, roomOwnerId: Int, role: Int): LivePKFragment {
            return LivePKFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("self_role", role)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_owner_id", roomOwnerId)
                }
            }
        }
    }
}
