/*
 * Runs the start-up requests and throttles tip notifications. Each load method maps the API result
 * through ApiResultDataMapper and delivers it on the main thread. It then writes preferences or
 * AppConfig, posts bus events or invokes a callback. Tips share one SparseArray of last-shown
 * times: tryEmitTip emits at most once per four-minute window per tipId, markShown and forceTip
 * stamp the current time, and forceTip emits regardless. loadSysConfig and loadSignGiftList attach
 * their subscribers to a lifecycle owner, while loadStartInit does not.
 */
package app.live

import android.util.SparseArray
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.StartInitSys
import com.velmenia.live.data.been.StartInitUser
import com.velmenia.live.data.been.letter.LastMessageBean
import androidx.lifecycle.LifecycleOwner

/**
 * StartupViewModel.kt — 启动阶段聚合 ViewModel。
 *
 * ## 输入
 * - `loadStartInit()` / `loadSysConfig()` / `loadSignGiftList()` 触发网络拉取。
 * - `onTipRequested(tipId)` UI 层请求展示 Tip。
 *
 * ## 输出
 *   - `tipEvents: LiveDataHolder<Int>`        — 通知 UI 展示指定 Tip。
 *   - `lastMessage: LiveDataHolder<LastMessageBean>` — 启动初始化拉取到的最近消息。
 *   - 副作用事件统一走 `postEvent()` 总线：
 *       * `CheckSignEvent(SignInfoBean)`       —— 签到提示
 *       * `UserRefreshedEvent(UserBean)`       —— 用户信息刷新
 *       * `UpdateUserSexEvent(UserBean)`       —— 性别补录提示（gender==0）
 *       * `StartInitFailedEvent()`             —— 请求失败
 *
 * ## 数据流
 * ```
 * loadStartInit() ──► startInitUser() API ──► postEvent 总线 + AppConfig 持久化
 *                                        └─► lastMessage
 * loadSysConfig() ──► startInitSys() API ──► savePreference(..., "initargs")
 *
 * tryEmitTip(tipId) ──► 按 tipId 时间窗口节流 ──► tipEvents
 * ```
 */
class StartupViewModel : BaseViewModel() {

    /**
     * Four minutes, computed as 4 × 60 × 1000 = 240000 ms.
     */
    private val refreshIntervalMs = 4 * 60 * 1000L
    /**
     * Keeps the last emit or mark time per tipId; a missing key reads as 0, so the first request
     * for a tip passes the window check.
     */
    private val lastShownTimes = SparseArray<Long>()

    /** 通知 UI 展示指定 tipId。 */
    val tipEvents = LiveDataHolder<Int>()

    /** 启动初始化拉取到的最近消息。 */
    val lastMessage = LiveDataHolder<LastMessageBean>()

    /**
     * Stamps the time without emitting, so tryEmitTip then stays silent for this tipId for the
     * next four minutes.
     */
    fun markShown(tipId: Int) {
        lastShownTimes.put(tipId, System.currentTimeMillis())
    }

    fun tryEmitTip(tipId: Int) {
        val now = System.currentTimeMillis()
        // The comparison is strictly greater than 240000 ms, so a request exactly four minutes
        // after the stamp is still suppressed; for example, a stamp at 1000 and a request at
        // 241001 give 240001, which emits.
        if (now - (lastShownTimes.get(tipId) ?: 0L) > refreshIntervalMs) {
            lastShownTimes.put(tipId, now)
            tipEvents.value = tipId
        }
    }

    /** UI 层调用：`viewModel.onTipRequested(tipId)`。 */
    fun onTipRequested(tipId: Int) {
        tryEmitTip(tipId)
    }

    /**
     * 拉取启动初始化用户信息（签到状态、最近消息、账户基础信息）。
     *
     * 副作用：
     * - `HAS_USER_FIRST_CHARGE` 写入偏好
     * - 推送最近消息到 `lastMessage`
     * - 失败时将首充奖励标记写为 false，并发出 `StartInitFailedEvent`
     */
    fun loadStartInit() {
        val requestFlow = ApiManager.getInstance().apiService.startInitUser()
            .map(app.live.ApiResultDataMapper())

        requestFlow.subscribeOnIO()
            .observeOn(RxSchedulers.main())
            .subscribe(object : SimpleSubscriber<StartInitUser>() {
                // Applies the parts in order: the first-charge flag, the sign prompt, the last
                // message and then the user data; each nullable part is skipped when it is absent.
                override fun onNext(t: StartInitUser) {
                    // A checkIfRewarded of 1 stores true; any other value, including 0, stores
                    // false.
                    SharedPrefsUtil.getInstance()
                        .putBoolean("HAS_USER_FIRST_CHARGE", t.checkIfRewarded == 1)
                    t.signInfo?.let { com.velmenia.live.core.utils.postEvent(CheckSignEvent(it)) }
                    t.lastMessage?.let { lastMessage.value = it }
                    t.baseInfo?.let {
                        // The user is saved before the events below are posted, so their handlers
                        // can read the refreshed user from AppConfig.
                        AppConfig.getInstance().saveUserBean(it)
                        Analytics.setTraceId(it.id.toLong())
                        // A gender of 0 posts the gender prompt before the general refresh event.
                        if (it.gender == 0) {
                            com.velmenia.live.core.utils.postEvent(UpdateUserSexEvent(it))
                        }
                        com.velmenia.live.core.utils.postEvent(UserRefreshedEvent(it))
                    }
                }

                override fun onError(e: Throwable) {
                    // On failure the first-charge flag is overwritten with false, replacing any
                    // value stored earlier.
                    SharedPrefsUtil.getInstance()
                        .putBoolean("HAS_USER_FIRST_CHARGE", false)
                    com.velmenia.live.core.utils.postEvent(StartInitFailedEvent())
                }
            })
    }

    /** 强制立即显示指定 tipId（绕过节流）。 */
    fun forceTip(tipId: Int) {
        // Stamps the time as markShown does, so later tryEmitTip calls are throttled from this
        // moment.
        lastShownTimes.put(tipId, System.currentTimeMillis())
        tipEvents.value = tipId
    }

    /** 拉取系统配置并写入 "initargs" 偏好。 */
    fun loadSysConfig(
        lifecycleOwner: LifecycleOwner,
        context: android.app.Activity,
    ) {
        // Resets sysVersion to 0 before the request, so it stays 0 if the request fails, because
        // onError does nothing.
        com.velmenia.live.core.utils.savePreference("sysVersion", 0, "initargs")
        val requestFlow = ApiManager.getInstance().apiService.startInitSys(110)
            .map(app.live.ApiResultDataMapper())
        val observer = object : SimpleSubscriber<StartInitSys>() {
            override fun onNext(t: StartInitSys) {
                // A null maxVersion is stored as 0, the same value written before the request.
                com.velmenia.live.core.utils.savePreference("sysVersion", t.maxVersion ?: 0, "initargs")
                // Each optional block is serialised with toJson2 and saved under its own key in
                // initargs; an absent block leaves any earlier stored value in place.
                t.adv1?.let { com.velmenia.live.core.utils.savePreference("adv1", com.velmenia.live.core.utils.toJson2(it), "initargs") }
                t.adv3?.let { com.velmenia.live.core.utils.savePreference("adv3", com.velmenia.live.core.utils.toJson2(it), "initargs") }
                t.roomLivePlayConfigureRepDto?.let {
                    com.velmenia.live.core.utils.savePreference("playInfo", com.velmenia.live.core.utils.toJson2(it), "initargs")
                }
                t.sysAccountConfig?.let {
                    AppConfig.getInstance().saveAccountConfig(app.live.AccountMapper.map(it), null)
                }
                t.versionInfoDto?.let {
                    com.velmenia.live.core.utils.savePreference("versionInfo", com.velmenia.live.core.utils.toJson2(it), "initargs")
                    com.velmenia.live.business.home.UpdateHelper.handleVersion(it.versionNum, context, it)
                }
                // Called on every success with the topic guide list exactly as received.
                com.velmenia.live.business.live.task.LiveBroadcasterRemindTaskHelper
                    .saveRemindContentFromService(t.memberLiveTopicGuideList)
            }

            override fun onError(e: Throwable) {
                // 配置拉取失败时不做处理
            }
        }
        // Attaches the subscriber to lifecycleOwner before subscribing.
        observer.attachLifecycle(lifecycleOwner)
        requestFlow.subscribeOnIO().observeOn(RxSchedulers.main()).subscribe(observer)
    }

    /** 拉取签到礼物列表（`signVersion` 与当前配置一致时读取本地缓存）。 */
    fun loadSignGiftList(
        lifecycleOwner: LifecycleOwner,
        callback: (List<MemberSignProfitDetail>) -> Unit,
    ) {
        val signVersion = SharedPrefsUtil.getInstance()
            .getString("signVersion")
        // The cache is used only when the stored signVersion equals AppConfig's current one; on a
        // mismatch the list is fetched from the network.
        if (signVersion == AppConfig.getInstance().signVersion) {
            val cachedList = JsonListParser.parseList(
                SharedPrefsUtil.getInstance().getString("signList"),
                MemberSignProfitDetail::class.java,
            )
            // A null or empty cached list is fetched again below.
            if (!cachedList.isNullOrEmpty()) {
                callback(cachedList)
                return
            }
        }
        val requestFlow = ApiManager.getInstance().apiService.getSignInGiftDetail()
            .map(app.live.ApiResultDataMapper())
        val observer = object : SimpleSubscriber<List<MemberSignProfitDetail>>() {
            override fun onNext(t: List<MemberSignProfitDetail>) {
                // Network results go straight to the callback and are not written to the signList
                // cache here.
                callback(t)
            }
        }
        observer.attachLifecycle(lifecycleOwner)
        requestFlow.subscribeOnIO().observeOnMain().subscribe(observer)
    }
}
