/*
 * Hosts the main tabbed screen: a four-page ViewPager driven by a bottom navigation bar, plus the
 * startup work launched from onCreate. onCreate builds the pager and tab listener, splits window
 * insets between the pages and the navigation bar, and sets the deep-link callback before handling
 * the launching intent; onNewIntent repeats that intent handling for later intents. EventBus
 * registration lasts only from onResume to onPause, so sticky events posted while paused arrive on
 * resume. Most sticky handlers remove the event they handled so it is not replayed on the next
 * resume. Two RxJava jobs, the score popup and the default tab, are passed to attachLifecycle with
 * this activity.
 */
package com.velmenia.live.business.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import app.live.AppConfig
import app.live.ActivityTracker
import app.live.ChatConversationHelper
import app.live.DelayedLoadFragment
import app.live.DeepLinkHandler
import app.live.DynamicPublishLauncher
import app.live.NearbyTabEvent
import app.live.EventDynamicMessage
import app.live.StartupViewModel
import app.live.PushInfo
import app.live.PushNotificationHelper
import app.live.RefreshEvent
import app.live.ScoreDialog
import app.live.SelectIndexTabEvent
import app.live.StartupGate
import app.live.StatusBarUtil
import app.live.SwitchToDynamicTabEvent
import app.live.SystemNoticeHelper
import app.live.ToastUtil
import app.live.UpdateUserSexEvent
import app.live.SharedPrefsUtil
import app.live.attachLifecycle
import app.live.getChildAtOrThrow
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.App
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.DynamicFragmentNew
import com.velmenia.live.business.home.personal.MineTabFragment
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.home.widgets.NavigationLayout2
import com.velmenia.live.business.home.widgets.ScrollableViewPager
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.base.AppRtmManager
import com.velmenia.live.business.square.AppRtmCallManager
import com.velmenia.live.business.login.edituserinfo.EditUserInfoDialogFragment
import com.velmenia.live.business.message.IndexMessageFragment
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.sensitive.DownloadHelper
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.VersionBean
import com.velmenia.live.data.been.task.PushTaskBoxGift
import com.velmenia.live.push.AwardNotificationView
import com.velmenia.live.push.FirebaseHelper
import com.velmenia.live.thridsdk.rongyun.RongChatroomKit
import com.velmenia.live.ui.PureBaseActivity
import com.velmenia.live.utils.JsonAnimHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.rong.imlib.RongIMClient
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handles navigation UI, deep links, push events, and lifecycle callbacks.
 */
class IndexActivity : PureBaseActivity() {

    /**
     * Created on first access, not at construction, because ViewModelProviders.of(this) needs the
     * activity instance; the viewModel getter reads it through this lazy.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(this).get(StartupViewModel::class.java)
    }
    /**
     * The callback is stored in the DeepLinkHandler singleton and captures this activity, which is
     * why onDestroy sets the callback back to null.
     */
    private val deepLinkCallbackLazy = lazy {
        object : DeepLinkHandler.Callback {
            override fun onLiveItem(data: LiveListPageBean.LiveItemPageBean) {
                ULiveAudienceActivity.startLiveWithRefer(this@IndexActivity, data)
            }

            override fun onUserClick(userId: Int) {
                UnicoPersonalInfoActivity.start(this@IndexActivity, userId)
            }
        }
    }

    /**
     * Holds 0 until the first back press, so the first press always shows the toast: the current
     * time minus 0 is far above 2000.
     */
    private var lastBackPressedMillis: Long = 0
    /**
     * True means the edit-info dialog has not been shown yet; the first UpdateUserSexEvent sets it
     * false, so the dialog appears at most once per activity instance.
     */
    private var editInfoDialogShown = true

    private val viewModel: StartupViewModel
        get() = viewModelLazy.value
    private val deepLinkCallback: DeepLinkHandler.Callback
        get() = deepLinkCallbackLazy.value

    /**
     * The callback is set before handleIntentNavigation and dispatchDeepLink so that a link in the
     * launching intent already finds a receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)
        setupViewPager()
        StatusBarUtil.applyImmersiveMode(this, true, false, true, true)
        setupWindowInsets()
        DeepLinkHandler.instance.setCallback(deepLinkCallback)
        JsonAnimHelper.asyncPreload(this)
        viewModel.loadSysConfig(this, this)
        AppRtmManager.login()
        AppRtmCallManager.login2()
        handleIntentNavigation()
        dispatchDeepLink()
        DownloadHelper.download()
        SharedPrefsUtil.getInstance().recordDailyCount()
        scheduleScorePopup()
        checkVersionUpdate()
    }

    private fun setupViewPager() {
        val viewPager = findViewById<ScrollableViewPager>(R.id.viewPager)
        // With four pages and a limit of 4, each page's view stays alive once created, and
        // scrollable = false leaves page changes to the navigation bar.
        viewPager.offscreenPageLimit = 4
        findViewById<ScrollableViewPager>(R.id.viewPager).scrollable = false
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and
        // the other pages stay STARTED.
        findViewById<ScrollableViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // Positions 0 to 3 map to the four tabs, and since getCount returns 4 the else branch
            // is never reached.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> HomeLiveFragment()
                    1 -> DynamicFragmentNew()
                    2 -> IndexMessageFragment()
                    3 -> MineTabFragment()
                    else -> DelayedLoadFragment()
                }
            }

            override fun getCount(): Int = 4
        }
        findViewById<NavigationLayout2>(R.id.navigation).setViewPager(findViewById(R.id.viewPager))
        findViewById<NavigationLayout2>(R.id.navigation).setListener(object :
            NavigationLayout2.OnTabChangeListener {
            override fun onTabIntercept(position: Int): Boolean {
                // -2 is the center menu button, not a page
                if (position == -2) {
                    findViewById<CenterMenuLayout>(R.id.layCenterMenu).toggleMenu()
                    return false
                }
                // Switches the page without a smooth scroll and asks the view model to emit a tip
                // for that position; both branches return false.
                findViewById<ScrollableViewPager>(R.id.viewPager).setCurrentItem(position, false)
                viewModel.tryEmitTip(position)
                return false
            }

            override fun onTabSelected(position: Int) {
                viewModel.forceTip(position)
            }
        })
        // Runs after the adapter and listener are in place, so the default tab is applied to a
        // fully wired navigation bar.
        observeTabPosition()
    }

    private fun scheduleScorePopup() {
        // The readiness flags are read on the IO thread when the chain is subscribed; the delay
        // only postpones the emission by 6000 ms and does not recheck them afterwards.
        val ready = Observable.fromCallable(Callable {
            StartupGate.isAppReady() && StartupGate.isConfigReady()
        }).delay(6000, TimeUnit.MILLISECONDS)
        val disposable = ready.subscribeOnIO().observeOnMain().doOnNext(object :
            Consumer<Boolean> {
            override fun accept(value: Boolean) {
                // The score dialog and its analytics event happen only when both the app and the
                // config were ready at subscription time.
                if (value) {
                    ScoreDialog(this@IndexActivity, "").show()
                    analyticsReport("ScorePopShow")
                }
            }
        }).subscribe()
        disposable.attachLifecycle(this)
    }

    private fun checkVersionUpdate() {
        // A null or empty cached JSON, or JSON that fromJson2 turns into null, skips the update
        // check without showing anything.
        val versionJson = getPreferenceString("versionInfo", "initargs")
        if (versionJson != null && versionJson.isNotEmpty()) {
            val version = fromJson2(versionJson, VersionBean::class.java)
            if (version != null) {
                UpdateHelper.handleVersion(version.versionNum, this, version)
            }
        }
    }

    private fun initChatroomKit() {
        // This runs on every onResume; any exception is printed and swallowed so the rest of
        // onResume still runs.
        try {
            RongChatroomKit.init(App.getAppContext())
            RongChatroomKit.connect()
            RongIMClient.getInstance().appOnStart()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleIntentNavigation() {
        PushNotificationHelper.handleIntent(this, intent)
    }

    private fun dispatchDeepLink() {
        DeepLinkHandler.instance.handleIntent(intent)
    }

    private fun observeTabPosition() {
        // Reads defaultSelectTab on the IO thread and selects that tab on the main thread.
        val disposable = Observable.fromCallable(Callable {
            AppConfig.getInstance().defaultSelectTab
        }).subscribeOnIO().observeOnMain().doOnNext(object : Consumer<Int> {
            override fun accept(value: Int) {
                findViewById<NavigationLayout2>(R.id.navigation).selectTab(value)
            }
        }).subscribe()
        disposable.attachLifecycle(this)
    }

    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ScrollableViewPager>(R.id.viewPager), object :
            OnApplyWindowInsetsListener {
            // Example: with a 24 px status bar and a 48 px navigation bar, each page gets (left,
            // 24, right, 0) and the navigation bar gets (left, 0, right, 48), so each side is
            // padded only once.
            override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                // Pages receive the top insets, the navigation bar receives the bottom one
                val topInsets = WindowInsetsCompat(insets).replaceSystemWindowInsets(
                    insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, 0)
                val navInsets = WindowInsetsCompat(insets).replaceSystemWindowInsets(
                    insets.systemWindowInsetLeft, 0, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
                var consumed = false
                val container = findViewById<ScrollableViewPager>(R.id.viewPager)
                for (i in 0 until container.childCount) {
                    val child = container.getChildAt(i)
                    // Kotlin's or on Booleans does not short-circuit, so every pager child
                    // receives the insets even after an earlier child consumed them.
                    consumed = consumed or ViewCompat.dispatchApplyWindowInsets(child, topInsets).isConsumed
                }
                consumed = consumed or ViewCompat.dispatchApplyWindowInsets(findViewById<NavigationLayout2>(R.id.navigation), navInsets).isConsumed
                // If any receiver consumed its share, the original insets come back consumed so
                // they stop propagating further.
                return if (consumed) insets.consumeSystemWindowInsets() else insets
            }
        })
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registration happens here, so pending sticky events are delivered during onResume.
        EventBus.getDefault().register(this)
        initChatroomKit()
        if (SystemNoticeHelper.isClosed(this)) {
            analyticsReport("SystemNoticeClosed", this)
        }
        FirebaseHelper.checkUpdate()
        // The startup init load runs on every resume, not just once.
        viewModel.loadStartInit()
    }

    override fun onDestroy() {
        // The callback is cleared before super.onDestroy so the singleton no longer holds this
        // activity.
        DeepLinkHandler.instance.setCallback(null)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent comes first because both handlers read the activity's intent property, which
        // would otherwise still be the launching intent.
        setIntent(intent)
        handleIntentNavigation()
        dispatchDeepLink()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded; DynamicPublishLauncher receives the request and result codes
        // and handles the result.
        DynamicPublishLauncher.onPictureResult(this, requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A repeatCount of 0 ignores auto-repeat from a held key, and returning true stops the
        // default back behaviour from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
            handleBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBackPress() {
        // Example: a press at t=10000 shows the toast and records 10000; a press at t=11500 gives
        // a difference of 1500 and exits; a press at t=12500 instead gives 2500 and shows the
        // toast again.
        if (System.currentTimeMillis() - lastBackPressedMillis > 2000) {
            ToastUtil.show(R.string.press_agin_to_exit)
            lastBackPressedMillis = System.currentTimeMillis()
        } else {
            ActivityTracker.getInstance().exit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(pushInfo: PushInfo) {
        PushNotificationHelper.dispatchPushInfo(this, pushInfo)
        // The event is removed after dispatch so it is not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(pushInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateUserSexEvent) {
        if (editInfoDialogShown) {
            editInfoDialogShown = false
            EditUserInfoDialogFragment.newInstance(0, event.user).show(supportFragmentManager)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: RefreshEvent) {
        // Other event types are ignored and left sticky; the as Int cast throws if value is not an
        // Int.
        when (event.type) {
            "TOTAL_UNREAD_COUNT" -> {
                val count = event.value as Int
                ChatConversationHelper.setUnreadBadge(findViewById(R.id.tv_tab_msg_count), count)
                EventBus.getDefault().removeStickyEvent(event)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(message: EventDynamicMessage) {
        EventBus.getDefault().removeStickyEvent(message)
        // A count of 0 or less hides the badge, and any positive count shows it.
        if (message.messageCount > 0) {
            findViewById<TextView>(R.id.tv_dynamic_msg_count).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_dynamic_msg_count).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(box: PushTaskBoxGift) {
        EventBus.getDefault().removeStickyEvent(box)
        val view = AwardNotificationView(this)
        view.show(this, box)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(marker: SelectIndexTabEvent) {
        EventBus.getDefault().removeStickyEvent(marker)
        // forceTip is called before the click, and both use the same defaultSelectTab index.
        viewModel.forceTip(AppConfig.getInstance().defaultSelectTab)
        findViewById<NavigationLayout2>(R.id.navigation).getChildAtOrThrow(AppConfig.getInstance().defaultSelectTab).performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(marker: SwitchToDynamicTabEvent) {
        // Navigation child 1 is clicked before the event is removed, then a sticky NearbyTabEvent
        // is posted so a subscriber registering later still receives it.
        findViewById<NavigationLayout2>(R.id.navigation).getChildAtOrThrow(1).performClick()
        EventBus.getDefault().removeStickyEvent(marker)
        postStickyEvent(NearbyTabEvent())
    }
}
