/*
 * Schedules a task dialog during a live broadcast, shown at most once per calendar day. setup
 * stores the activity, task type and step in the singleton's shared fields and calls
 * startAnchorTask, which starts a 180-second timer. When the timer fires, today's date is saved so
 * later setups that day return early. The dialog is then shown, or retried every 5 seconds while a
 * PureBaseDialogFragment or LiveInputFragment2 is found anywhere in the activity's fragment tree.
 * Both the first timer and each retry live in timerDisposable, so cancelTimer stops whichever one
 * is pending.
 */
package com.velmenia.live.business.live.task

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.live.DateFormatUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.video.im.LiveInputFragment2
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.ui.PureBaseDialogFragment
import java.util.Date
import java.util.concurrent.TimeUnit

object LiveBroadcasterTaskHelper {
    private var hostActivity: FragmentActivity? = null
    private var timerDisposable: Disposable? = null
    private var taskType: Int? = null
    private var taskStep: Int? = null

    private fun startAnchorTask() {
        // All three fields must have been filled by setup; if any is null, nothing is scheduled.
        val step = taskStep ?: return
        val type = taskType ?: return
        val act = hostActivity ?: return

        // Disposing first means a repeated setup restarts the countdown instead of running two
        // timers at once.
        timerDisposable?.dispose()
        val targetDate = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
        val task = getPreferenceString("anchor_task_remind", "live_broadcaster_task")
        // The stored string uses the same yyyy/MM/dd format, so a match means the dialog was
        // already scheduled and fired today.
        if (task == targetDate) return

        //直播时3分钟后显示任务弹窗 每天只弹窗显示1次
        timerDisposable = Observable
            .timer(180, TimeUnit.SECONDS)
            .subscribeOnIO()
            .observeOnMain()
            .doOnNext {
                // The day is marked when the timer fires, before the dialog check, so it counts as
                // shown even while display waits for other dialogs.
                savePreference("anchor_task_remind", targetDate, "live_broadcaster_task")
                runWhenNoDialogShown {
                    LiveBroadcasterTaskDialogFragment.newInstance(step, type).show(act.supportFragmentManager)
                }
            }.subscribe()
    }
    
    fun cancelTimer() {
        timerDisposable?.dispose()
        hostActivity = null
    }

    fun setup(act: FragmentActivity?, taskType: Int, taskStep: Int) {
        if (act == null) return
        hostActivity = act
        this.taskType = taskType
        this.taskStep = taskStep
        startAnchorTask()
    }

    // Retries every 5 seconds until no dialog is showing, then runs the callback
    private fun runWhenNoDialogShown(callback: () -> Unit) {
        if (hasDialogShowing()) {
            // The retry replaces the finished timer in timerDisposable, so cancelTimer also ends
            // this polling loop.
            timerDisposable?.dispose()
            timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    runWhenNoDialogShown(callback)
                }
                .subscribe()
        } else {
            callback.invoke()
        }
    }

    private fun hasDialogShowing(): Boolean {
        // A null activity makes this false, so the callback runs immediately.
        return hostActivity?.supportFragmentManager?.fragments?.any {
            (it is PureBaseDialogFragment) ||
                    (it is LiveInputFragment2) ||
                    (hasNestedDialog(it))
        } ?: false
    }

    /**
     * Recurses into child fragment managers to any depth, so a blocking dialog nested inside
     * another fragment still delays the task dialog.
     */
    private fun hasNestedDialog(parentFragment: Fragment): Boolean {
        return parentFragment.childFragmentManager.fragments.any {
            (it is PureBaseDialogFragment) ||
                    (it is LiveInputFragment2) ||
                    hasNestedDialog(it)
        }
    }
}
