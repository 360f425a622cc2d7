/*
 * Shows a chain of guide dialogs in a live room, one step at a time: a recharge check, then a gift
 * dialog, then a follow dialog, then a fans-club dialog. Each step either skips ahead at once or
 * arms a one-shot RxJava timer. A step's dialog appears only after runWhenIdle finds no other
 * overlay and a zero blocking value. EventBus events also start later steps, and every step shares
 * the single pendingTask slot, so starting any step cancels whatever was waiting. Daily keys in
 * the "live_guide" preferences allow each reminder once per calendar day.
 */
package com.velmenia.live.business.live.guide

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.live.AppConfig
import app.live.DateFormatUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import app.live.SkipGiftGuideEvent
import app.live.LiveGuideClosedEvent as StartFansGuideEvent
import app.live.GuideGiftDismissEvent as StartFollowGuideEvent
import app.live.GuideRechargeDismissEvent as StartGiftGuideEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.video.im.LiveInputFragment2
import com.velmenia.live.business.live.video.roominfo.RoomState
import app.live.DebugLogger
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.ui.PureBaseDialogFragment
import java.util.Date
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * setRoomStatus values are read only when a step starts, so a null liveState lets every step run.
 * attach starts the chain, and release cancels the pending timer and leaves the bus.
 */
class LiveGuideManager(private val activity: FragmentActivity, private val roomId: Int) {

    companion object {
        // While non-zero, guide dialogs wait before showing
        private var blockingValue: Float = 0F

        /**
         * The value is static, so it affects every instance at once; any non-zero value keeps
         * runWhenIdle retrying.
         */
        fun setBlockingValue(value: Float) {
            blockingValue = value
        }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    private var liveState: RoomState? = null

    /**
     * Holds at most one waiting timer; each step and each idle retry disposes the old one before
     * storing its own.
     */
    private var pendingTask: Disposable? = null

    private var hasJoinedFans = false

    private var hasFollowed = false

    /**
     * Set by SkipGiftGuideEvent; once true, startGiftTask goes straight on to the follow step.
     */
    private var giftEventReceived = false

    private fun startFollowTask() {
        pendingTask?.dispose()
        // An ended room stops the chain here, and nothing further is scheduled.
        if (liveState == RoomState.LIVE_END) return
        if (AppConfig.getInstance().isGuidedFollow()) {
            Log.i("LiveGuideManager", "close follow")
            startFansTask()
            return
        }
        // Today's date string; each step compares it with the stored value to allow its reminder
        // once per calendar day.
        val date = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
        // The key includes roomId, so room 12 uses follow_remind12 and the daily limit applies per
        // room.
        if (getPreferenceString("follow_remind$roomId", "live_guide") == date) {
            Log.i("LiveGuideManager", "today followed")
            startFansTask()
            return
        }
        if (hasFollowed) {
            Log.i("LiveGuideManager", "hasFollow")
            startFansTask()
            return
        }
        Log.i("LiveGuideManager", "ready open follow")
        // The date is saved when the 120 seconds end, before runWhenIdle, so a dialog still
        // waiting for idle already counts as shown today.
        pendingTask = Observable.timer(120, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            savePreference("follow_remind$roomId", date, "live_guide")
            runWhenIdle {
                Log.i("LiveGuideManager", "open follow")
                LiveGuideFollowDialogFragment.newInstance(0, roomId).show(activity.supportFragmentManager)
            }
        }.subscribe()
    }

    private fun startFansTask() {
        pendingTask?.dispose()
        if (liveState == RoomState.LIVE_END) return
        // Fans is the last step, so every early return here ends the chain.
        if (AppConfig.getInstance().isGuidedJoinFansClub()) {
            Log.i("LiveGuideManager", "close join fans")
            return
        }
        val date = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
        if (getPreferenceString("join_fans_remind$roomId", "live_guide") == date) {
            Log.i("LiveGuideManager", "today join fans")
            return
        }
        if (!hasJoinedFans) {
            Log.i("LiveGuideManager", "hasjoinfans")
            return
        }
        Log.i("LiveGuideManager", "ready open join fans")
        pendingTask = Observable.timer(120, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            savePreference("join_fans_remind$roomId", date, "live_guide")
            runWhenIdle {
                Log.i("LiveGuideManager", "open join fans")
                LiveGuideFollowDialogFragment.newInstance(1, roomId).show(activity.supportFragmentManager)
            }
        }.subscribe()
    }

    /**
     * First step, started by attach. After 10 seconds it moves to the gift step if today's
     * recharge reminder exists or the daily-charge activity is off; otherwise it shows the
     * recharge dialog.
     */
    private fun startRechargeTask() {
        pendingTask?.dispose()
        if (liveState == RoomState.LIVE_END) return
        pendingTask = Observable.timer(10, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            val date = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
            // The date is read inside the timer, so the check uses the day on which the timer
            // fires.
            if (getPreferenceString("recharge_remind", "live_guide") == date
                    || !AppConfig.getInstance().isDayChargeActivityOpen()) {
                startGiftTask()
                return@doOnNext
            }
            runWhenIdle {
                savePreference("recharge_remind", date, "live_guide")
                runWhenIdle {
                    LiveGuideRechargeDialogFragment.newInstance().show(activity.supportFragmentManager)
                }
            }
        }.subscribe()
    }

    /**
     * In this step, follow starts only through the skip paths; after the gift dialog, the next
     * step comes from an event.
     */
    private fun startGiftTask() {
        pendingTask?.dispose()
        if (liveState == RoomState.LIVE_END) return
        if (giftEventReceived) {
            startFollowTask()
            return
        }
        val date = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
        if (getPreferenceString("gift_remind$roomId", "live_guide") == date) {
            startFollowTask()
            return
        }
        pendingTask = Observable.timer(120, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            savePreference("gift_remind$roomId", date, "live_guide")
            runWhenIdle {
                LiveGuideGiftDialogFragment.newInstance(roomId).show(activity.supportFragmentManager)
            }
        }.subscribe()
    }

    /**
     * Example: an overlay stays open 12 seconds after a timer fires, so the checks at 0, 5 and 10
     * seconds fail and the check at 15 seconds runs the task.
     */
    private fun runWhenIdle(task: () -> Unit) {
        if (!isOverlayShowing() && blockingValue == 0F) {// no overlay fragment and nothing blocking
            task.invoke()
        } else {
            // Storing the retry in pendingTask lets release or a newly started step stop the retry
            // loop.
            pendingTask?.dispose()
            pendingTask = Observable.timer(5, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
                runWhenIdle(task)
            }.subscribe()
        }
    }

    /**
     * Any PureBaseDialogFragment or LiveInputFragment2 counts as an overlay, whether directly in
     * the activity or nested at any depth through isChildOverlayShowing.
     */
    private fun isOverlayShowing(): Boolean {
        val transaction = activity.supportFragmentManager
        var showing = false
        transaction.fragments.forEach {
            if ((it is PureBaseDialogFragment
                            || it is LiveInputFragment2)
                    || isChildOverlayShowing(it)) {
                showing = true
            }
        }
        return showing
    }

    /**
     * Recurses through child fragment managers, so the depth is bounded only by how deeply
     * fragments are nested.
     */
    private fun isChildOverlayShowing(fragment: Fragment): Boolean {
        val transaction = fragment.childFragmentManager
        var showing = false
        transaction.fragments.forEach {
            if ((it is PureBaseDialogFragment || it is LiveInputFragment2)
                    || isChildOverlayShowing(it)) {
                showing = true
            }
        }
        return showing
    }

    /**
     * Handlers run on the main thread, as the timer callbacks do after observeOnMain, so the
     * fields are only touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: SkipGiftGuideEvent) {
        giftEventReceived = true
    }

    /**
     * Starting a step from an event disposes whichever step's timer was still pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: StartFansGuideEvent) {
        startFansTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: StartFollowGuideEvent) {
        startFollowTask()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEvent(event: StartGiftGuideEvent) {
        startGiftTask()
    }

    fun setRoomStatus(hasFollowed: Boolean, hasJoinedFans: Boolean, liveState: RoomState) {
        this.hasFollowed = hasFollowed
        this.hasJoinedFans = hasJoinedFans
        this.liveState = liveState
    }

    /**
     * The recharge timer is armed before registering, so a later event replaces it with its own
     * step.
     */
    fun attach() {
        startRechargeTask()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering drops the default EventBus's reference to this manager and, through it, to the
     * activity.
     */
    fun release() {
        pendingTask?.dispose()
        EventBus.getDefault().unregister(this)
    }
}
