/*
 * Schedules reminders during a broadcast and keeps their progress in a dedicated preference store.
 * start arms a chain of one-shot RxJava timers. Each firing posts the next stored reminder as a
 * RemindEvent and arms the following timer. start also arms a separate 30-minute timer that bumps
 * a persisted counter, and once that counter reaches ten, start schedules nothing. release
 * disposes the pending timers, and saveRemindContentFromService stores the reminder list that
 * content reads.
 */
package com.velmenia.live.business.live.task

import app.live.LogUtils
import app.live.RemindEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.google.gson.reflect.TypeToken
import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.getPreferenceInt
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.live.LiveBroadcasterRemindInfo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

object LiveBroadcasterRemindTaskHelper {

    /**
     * Holds only the most recently armed alert timer, because each firing replaces it, so release
     * cancels whichever step of the chain is pending.
     */
    private var alertRemindTask: Disposable? = null
    private var remindTimestampTask: Disposable? = null

    /**
     * Position in the current chain, reset by start; it selects the next delay and ends the chain
     * once it reaches 4.
     */
    private var remindCount = 0

    /**
     * Persisted count of starts whose 30-minute timer fired, read again from preferences on every
     * access.
     */
    val remindTime
        get() = getPreferenceInt(keyRemindTime, 0, BUSINESS_LIVE_BROADCASTER_REMIND)

    /**
     * Persisted rotation index into content, kept across starts so reminders continue where the
     * previous run stopped.
     */
    val remindIdx
        get() = getPreferenceInt(keyRemindIdx, 0, BUSINESS_LIVE_BROADCASTER_REMIND)

    // loop of remind content
    private val content : List<LiveBroadcasterRemindInfo> by lazy {
        var result = emptyList<LiveBroadcasterRemindInfo>()
        val json = getPreferenceString(keyRemindContent, BUSINESS_LIVE_BROADCASTER_REMIND)
        // Loaded once on first access, so a list saved later is seen only in a new process; a
        // missing or empty string, or a null parse result, gives an empty list.
        if (json != null && json.isNotEmpty()){
            val type = object : TypeToken<List<LiveBroadcasterRemindInfo>>(){}.type
            result = fromJsonType<List<LiveBroadcasterRemindInfo>>(json, type) ?: emptyList()
        }
        LogUtils.log(this) { "remind content read size ${result.size}"}
        result
    }

    fun start(){
        val totalRemind = remindTime
        // With ten or more recorded starts, neither timer is armed.
        if (totalRemind >= 10){
            LogUtils.log(this){ "start BroadcasterRemind 已经有效开播超过10次了"}
            return
        }
        LogUtils.log(this){"start BroadcasterRemind 已有效开播次数[$totalRemind]"}

        this.remindCount = 0
        // 开始调度
        startAlertRemindTask()

        // 计时，半小时+1次remindTime
        remindTimestampTask = Observable.timer(30, TimeUnit.MINUTES)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    // Runs once, and only if release has not disposed the timer within 30 minutes.
                    savePreference(keyRemindTime, remindTime + 1, BUSINESS_LIVE_BROADCASTER_REMIND)
                }.subscribe()
    }

    private fun startAlertRemindTask() {
        alertRemindTask = createAlertTimer()
                ?.subscribeOnIO()
                ?.observeOnMain()
                ?.doOnNext {
                    // nothing to remind without content
                    if (content.isEmpty()) return@doOnNext
                    // 每次[10, 15, 25, 40]
                    val idx = remindIdx
                    // The modulo keeps a stored index usable when the list is shorter, e.g. idx 7
                    // with 3 items picks item 1.
                    val value = content[idx % content.size]
                    postEvent(RemindEvent(value))
                    LogUtils.log(this){ "startAlertRemindTask postEvent remind[$idx][$remindCount] $value"}
                    savePreference(keyRemindIdx, idx + 1, BUSINESS_LIVE_BROADCASTER_REMIND)

                    // Incremented before rescheduling so createAlertTimer picks the next delay; an
                    // empty content list returns earlier, which also ends the chain.
                    remindCount ++
                    // 再次调度
                    startAlertRemindTask()
                }?.subscribe()
    }

    private fun createAlertTimer(): Observable<Long>? {
        // Each delay counts from the previous firing, so reminders land 10, 25, 50 and 90 minutes
        // after start; null on the fifth call makes the ?. chain arm nothing.
        return when(remindCount){
            0 -> Observable.timer(10, TimeUnit.MINUTES)
            1 -> Observable.timer(15, TimeUnit.MINUTES)
            2 -> Observable.timer(25, TimeUnit.MINUTES)
            3 -> Observable.timer(40, TimeUnit.MINUTES)
            else -> null
        }
    }

    /**
     * remindCount is not reset here; start resets it on the next run.
     */
    fun release(){
        alertRemindTask?.dispose()
        remindTimestampTask?.dispose()
        LogUtils.log(this) { "release dispose task & remindTimestampTask"}
    }

    fun saveRemindContentFromService(list: List<LiveBroadcasterRemindInfo>?){
        // A null list leaves the stored content unchanged, while an empty list overwrites it.
        if (list != null) {
            savePreference(keyRemindContent, list.toJson2(), BUSINESS_LIVE_BROADCASTER_REMIND)
            LogUtils.log(this) { "remind content write size ${list.size}" }
        }
    }


    private const val keyRemindTime = "remind_time"
    private const val keyRemindIdx = "remind_idx"
    private const val keyRemindContent = "remind_content"
    private const val BUSINESS_LIVE_BROADCASTER_REMIND = "live_broadcaster_remind"
}
