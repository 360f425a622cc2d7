/*
 * Counts today's live watching, broadcasting and chat activity for the logged-in user in shared
 * preferences, and reports task missions to the server. startWatchTimer runs one ten-second tick
 * stream, and TimerTickConsumer turns each tick into mission checks and a write that adds the
 * tick's seconds to today's record. Each record is a JSON object that maps room ids to seconds,
 * stored under a key made of the date, a category and the user id, so totals start again each day.
 * reportMission sends one mission, posts a sticky refresh event on success and, for chat missions,
 * advances the stored chat count. setWatchConfig must be called first, or the config-driven checks
 * are skipped.
 */
package app.live

import android.app.Activity
import com.velmenia.live.business.personal.UnicoEditUserActivity
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.task.WatchOpenConfigBean
import com.velmenia.live.ui.activity.BindActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action as RxAction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

object WatchTaskManager {

    /**
     * Holds the only running timer: startWatchTimer disposes it before replacing it, and
     * cancelTimer disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * Stays null until setWatchConfig is called. While it is null, isWatchTimeNeeded returns false
     * and the config-driven missions are not reported.
     */
    private var watchConfig: WatchOpenConfigBean? = null
    /**
     * Both the timer period and the amount each save adds, so stored seconds follow elapsed time.
     * For example, 18 ticks store 180 seconds.
     */
    private var tickSeconds = 10L

    fun cancelTimer() {
        subscription?.dispose()
    }

    fun setWatchConfig(configData: WatchOpenConfigBean) {
        watchConfig = configData
    }

    /**
     * Sums every room value in today's watch record, so {"12":60, "34":130} gives 190. When
     * parseObject yields null the result is 0, and a value that is not an int is skipped by the
     * catch.
     */
    fun getTodayWatchSeconds(): Int {
        val key =
            DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_WATCH_USER_TASK_" + AppConfig.getInstance().loginBean.id
        val jsonObject = parseObject(SharedPrefsUtil.getInstance().getString(key))
        var totalSeconds = 0
        if (jsonObject != null) {
            val keyIt: Iterator<String> = jsonObject.keys()
            while (keyIt.hasNext()) {
                val roomKey = keyIt.next()
                try {
                    totalSeconds += jsonObject.getInt(roomKey)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            AppLogger.log("统计观播时长 总时长：$totalSeconds")
        }
        return totalSeconds
    }

    /**
     * Returns true only while today's total is below the first watch mission's minutes and the
     * audience flag is unset, and it sets that flag when returning true. For example, with
     * missionMinute 20 the limit is 1200 s, so 900 s gives true once. It expects
     * watchMissionConfigs to have at least one entry.
     */
    fun isWatchTimeNeeded(skip: Boolean): Boolean {
        if (skip) {
            return false
        }
        val todayWatchSeconds = getTodayWatchSeconds()
        // The return inside let leaves the function, so the final false is reached only when no
        // config is set.
        watchConfig?.let {
            AppLogger.log("配置 时间 ${it.watchMissionConfigs[0].missionMinute}")
            return if (todayWatchSeconds < it.watchMissionConfigs[0].missionMinute * 60 && !SharedPrefsUtil.getInstance().getAudience()) {
                SharedPrefsUtil.getInstance().markAudience()
                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * Sends one mission report. For the three watch-minute missions, the extra parameter is the
     * comma-joined list of rooms watched today; other missions send an empty string.
     */
    fun reportMission(missionIdentify: String, roomId: Int, roomNo: Int) {
        val extraParam =
            if ("DAY_WATCH_LIVE_TEN_MIN" == missionIdentify || "DAY_WATCH_LIVE_THREE_MIN" == missionIdentify || "DAY_WATCH_LIVE_FIVE_MIN" == missionIdentify) {
                // This branch expects today's watch record to be stored, because
                // watchedMissionKeys asserts that it is non-null.
                watchedMissionKeys
            } else {
                ""
            }
        AppLogger.log("统计观播时长 extraParam：$extraParam  missionIdentify: $missionIdentify")
        apiService().missionProcessNotify(
                    missionIdentify,
                    roomId,
                    roomNo,
                    extraParam
                ).compose(ApiResultTransformer<ApiResult<*>>())
            .subscribeOnIO().observeOnMain()
            .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                override fun onNext(t: ApiResult<*>) {
                    AppLogger.log("统计发言次数-上报结果")
                    // It is posted sticky, so a subscriber that registers later still receives the
                    // refresh.
                    EventBus.getDefault().postSticky(UpdateViewEvent().apply { type = "REFRESH_USER_TASK_DOT_IN_LIVE" })
                    // The chat count moves forward only after a successful report, so a failed
                    // report leaves it unchanged.
                    countChatMission(missionIdentify)
                }

                override fun onError(e: Throwable) {
                    AppLogger.log("统计发言次数-上报Fail")
                }
            })
    }

    /**
     * Gives the stored chat count plus one, or 1 when no count is stored, and writes nothing. A
     * stored 3 reads as 4.
     */
    private val chatCount: Int
        get() {
            val key =
                DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_CHAT_USER_TASK_" + AppConfig.getInstance().loginBean.id
            var count = 1
            try {
                if (SharedPrefsUtil.getInstance().containsKey(key)) {
                    count = SharedPrefsUtil.getInstance().getInt(key) + 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            AppLogger.log("查询统计发言次数-$count")
            return count
        }

    /**
     * Adds one to today's stored count, but only for the three chat missions. The count therefore
     * rises once per successful chat-mission report, not once per message.
     */
    private fun countChatMission(missionIdentify: String?) {
        if (missionIdentify !in listOf(
                "NEW_COMER_SEND_CHAT",
                "DAY_SEND_CHAT_TWO",
                "DAY_SEND_CHAT_FIVE"
            )
        ) {
            return
        }
        val key = DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_CHAT_USER_TASK_" + AppConfig.getInstance().loginBean.id
        try {
            val count = if (SharedPrefsUtil.getInstance().containsKey(key)) {
                SharedPrefsUtil.getInstance().getInt(key) + 1
            } else {
                1
            }
            SharedPrefsUtil.getInstance().putInt(key, count)
            AppLogger.log("userBean刷新后统计发言次数：${SharedPrefsUtil.getInstance().getInt(key)}, $key")
        } catch (e: Exception) {
            AppLogger.log("userBean刷新后统计发言次数exception：${e.message}")
        }
    }

    /**
     * Picks the missions from chatCount. Traced with every report succeeding: the first call
     * reports three missions and the stored count becomes 3. The next call reads 4, reports two
     * missions and the count becomes 5. Calls that read 6, 7 and 8 each report one mission. After
     * that no case matches and nothing is reported.
     */
    fun say(roomId: Int, roomNo: Int) {
        when (this.chatCount) {
            1 -> {
                reportMission("NEW_COMER_SEND_CHAT", roomId, roomNo)
                reportMission("DAY_SEND_CHAT_TWO", roomId, roomNo)
                reportMission("DAY_SEND_CHAT_FIVE", roomId, roomNo)
            }
            6, 7, 8 -> {
                reportMission("DAY_SEND_CHAT_FIVE", roomId, roomNo)
            }
            4 -> {
                reportMission("DAY_SEND_CHAT_TWO", roomId, roomNo)
                reportMission("DAY_SEND_CHAT_FIVE", roomId, roomNo)
            }
        }
    }

    /**
     * From the task activity it posts a sticky marker and finishes that activity. From any other
     * activity it only posts the sticky dialog-dismiss event.
     */
    fun handleActivityClose(activity: Activity) {
        if (activity is UserTaskActivity) {
            EventBus.getDefault().postSticky(EmptyMarkerClass())
            activity.finish()
        } else {
            EventBus.getDefault().postSticky(UpdateViewEvent().apply { type = "DIALOG_DISMISS_EVENT" })
        }
    }

    /**
     * Flag 1 opens the edit-user screen and 2 the bind screen, and neither closes anything. Flags
     * 11 and 18 open backpack tab 0 or 1, and 15 opens share; each of these then closes. Any other
     * flag only closes.
     */
    fun openTaskPage(activity: Activity, flag: Int) {
        when (flag) {
            1 -> UnicoEditUserActivity.launch(activity)
            11 -> {
                postEvent(LiveToOpenBackpackEvent(0))
                handleActivityClose(activity)
            }
            18 -> {
                postEvent(LiveToOpenBackpackEvent(1))
                handleActivityClose(activity)
            }
            15 -> {
                postEvent(LiveToOpenShareEvent())
                handleActivityClose(activity)
            }
            2 -> {
                BindActivity.start(activity)
            }
            else -> handleActivityClose(activity)
        }
    }

    /**
     * Joins the room keys of today's watch record with commas and drops the trailing comma, so
     * {"12":.., "34":..} gives "12,34". It requires a stored record with at least one room key.
     */
    private val watchedMissionKeys: String
        get() {
            val builder = StringBuilder()
            val missionKey =
                DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_WATCH_USER_TASK_" + AppConfig.getInstance().loginBean.id
            val todayWatchMissions = parseObject(SharedPrefsUtil.getInstance().getString(missionKey))!!

            val keyIt: Iterator<String> = todayWatchMissions.keys()
            while (keyIt.hasNext()) {
                builder.append(keyIt.next())
                builder.append(",")
            }
            return builder.toString().substring(0, builder.length - 1)
        }

    /**
     * Here time is elapsed seconds. Role 2 reports watch-count missions at 60 s, and role 1
     * reports open-live at 120 s.
     */
    private fun onOpenMission(selfRole: Int, time: Int, roomId: Int, roomNo: Int) {
        // The timer passes tick × 10, so 60 is tick 6 and 120 is tick 12. Each case therefore
        // fires once per timer run.
        when (time) {
            60 -> {
                if (2 == selfRole) {
                    reportMission("NEW_COMER_WATCH_LIVE_COUNT", roomId, roomNo)
                    reportMission("DAY_WATCH_LIVE_COUNT", roomId, roomNo)
                }
            }
            120 -> {
                if (selfRole == 1) {
                    reportMission("DAY_OPEN_LIVE", roomId, roomNo)
                }
            }
        }
    }

    // time is the number of timer ticks, each tick being ten seconds
    private fun onOpenMissionOf(selfRole: Int, time: Int, roomId: Int, roomNo: Int) {
        // For role 1, once today's stored open total reaches 7200 s, the first open mission is
        // reported on every later tick. Before that, time is saved from tick 180 on (180 * 10 =
        // 1800 s). Assumes openMissionConfigs is not empty.
        when (selfRole) {
            1 -> {
                if (getTodayOpenSeconds() >= 7200) {
                    watchConfig?.let {
                        reportMission(it.openMissionConfigs[0].missionIdentify, roomId, roomNo)
                    }
                } else if (time * 10 >= 30 * 60) {
                    saveOpenTime(roomId.toString())
                }
            }
        }
    }

    /**
     * Each check needs the stored total to match exactly, and the tick's save has not run yet. For
     * example, after 18 saved ticks the total is 180, so the three-minute mission is reported on
     * tick 18. A config entry whose minutes match the same total is reported as well.
     */
    private fun onWatchMinutes(selfRole: Int, roomId: Int, roomNo: Int) {
        if (selfRole == 2) {
            val todayWatchSeconds = getTodayWatchSeconds()
            if (todayWatchSeconds == 3 * 60) {
                reportMission("DAY_WATCH_LIVE_THREE_MIN", roomId, roomNo)
            } else if (todayWatchSeconds == 5 * 60) {
                reportMission("DAY_WATCH_LIVE_FIVE_MIN", roomId, roomNo)
            } else if (todayWatchSeconds == 10 * 60) {
                reportMission("DAY_WATCH_LIVE_TEN_MIN", roomId, roomNo)
            }
            watchConfig?.watchMissionConfigs?.forEach {
                if (todayWatchSeconds == it.missionMinute * 60) {
                    AppLogger.log("观播 上报新20分钟接口")
                    reportMission(it.missionIdentify, roomId, roomNo)
                }
            }
        }
    }

    /**
     * Works like getTodayWatchSeconds, but reads the open record that saveOpenTime writes.
     */
    private fun getTodayOpenSeconds(): Int {
        val key =
            DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_OPEN_USER_TASK_" + AppConfig.getInstance().loginBean.id
        val jsonObject = parseObject(SharedPrefsUtil.getInstance().getString(key))
        var totalSeconds = 0
        if (jsonObject != null) {
            val keyIt: Iterator<String> = jsonObject.keys()
            while (keyIt.hasNext()) {
                val roomKey = keyIt.next()
                try {
                    totalSeconds += jsonObject.getInt(roomKey)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            AppLogger.log("统计开播时长 总时长：$totalSeconds")
        }
        return totalSeconds
    }

    /**
     * Read-modify-write that adds tickSeconds for the room, creating the room or the whole object
     * when it is absent. For example, {"12":1800} becomes {"12":1810}. Any exception is logged and
     * the stored record is left as it was.
     */
    private fun saveOpenTime(roomId: String) {
        val key =
            DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_OPEN_USER_TASK_" + AppConfig.getInstance().loginBean.id
        try {
            var jsonObject: JSONObject? = null
            if (SharedPrefsUtil.getInstance().containsKey(key)) {
                val data = SharedPrefsUtil.getInstance().getString(key)
                jsonObject = parseObject(data)!!
                if (jsonObject.has(roomId)) {
                    jsonObject.put(roomId, jsonObject.getInt(roomId) + tickSeconds)
                } else {
                    jsonObject.put(roomId, tickSeconds)
                }
            } else {
                jsonObject = JSONObject()
                jsonObject.put(roomId, tickSeconds)
            }
            SharedPrefsUtil.getInstance().putString(key, jsonObject.toString())
            AppLogger.log("统计开播时长：" + SharedPrefsUtil.getInstance().getString(key))
        } catch (e: Exception) {
            AppLogger.log("统计开播时长exception：${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Works like saveOpenTime, but on the watch key. This record is what getTodayWatchSeconds and
     * watchedMissionKeys read.
     */
    private fun saveWatchTime(roomId: String) {
        val key =
            DateConverter.format(DateConverter.now(), "yyyy-MM-dd") + "_WATCH_USER_TASK_" + AppConfig.getInstance().loginBean.id
        try {
            val jsonObject: JSONObject
            if (SharedPrefsUtil.getInstance().containsKey(key)) {
                val data = SharedPrefsUtil.getInstance().getString(key)
                jsonObject = parseObject(data)!!
                if (jsonObject.has(roomId)) {
                    jsonObject.put(roomId, jsonObject.getInt(roomId) + tickSeconds)
                } else {
                    jsonObject.put(roomId, tickSeconds)
                }
            } else {
                jsonObject = JSONObject()
                jsonObject.put(roomId, tickSeconds)
            }
            SharedPrefsUtil.getInstance().putString(key, jsonObject.toString())
            AppLogger.log("统计观播时长：" + SharedPrefsUtil.getInstance().getString(key))
        } catch (e: Exception) {
            AppLogger.log("统计观播时长exception：${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Each tick first runs the mission checks against the totals as stored, then saves the watch
     * time. The constructor's roomId is the room key for the watch record, and tick is the
     * tick index from 0 to 7199.
     */
    private class TimerTickConsumer<T>(private val selfRole: Int, private val roomId: Int, private val roomNo: Int) : Consumer<Long?> {
        /**
         * onOpenMission gets elapsed seconds, while onOpenMissionOf gets the raw tick. For
         * example, tick 6 passes 60 and 6.
         */
        override fun accept(tick: Long?) {
            AppLogger.log("观播倒计时: ${tick!! * 10}")
            onOpenMission(selfRole, tick.toInt() * 10, roomId, roomNo)
            onWatchMinutes(selfRole, roomId, roomNo)
            saveWatchTime(roomId.toString())
            // This call runs after the watch save, but it reads only the open record, so that save
            // does not affect it.
            onOpenMissionOf(selfRole, tick.toInt(), roomId, roomNo)
        }
    }

    /**
     * Runs only on normal completion after the last tick, and only logs.
     */
    private object TimerEndAction : RxAction {
        override fun run() {
            AppLogger.log("观播倒计时结束")
        }
    }

    /**
     * intervalRange emits ticks 0 to 7199, the first at once and the rest every 10 s, for at most
     * 72000 s. The ticks are observed on the main thread, so every preference write and mission
     * call starts there.
     */
    fun startWatchTimer(selfRole: Int, roomId: Int, roomNo: Int) {
        // Disposing first keeps a single timer alive. Two timers would each add 10 s per tick to
        // the same record.
        subscription?.dispose()
        subscription = Observable.intervalRange(0, 7200, 0, tickSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(TimerTickConsumer<Any?>(selfRole, roomId, roomNo))
                .doOnComplete(TimerEndAction)
                .subscribe()
    }

}
