/*
 * A floating action menu that fans out three shortcut buttons (video live, audio live, publish a
 * dynamic) from a centre button, with a full-screen cover that closes it again. Taps go through
 * toggleMenu, which runs a 0→1 or 1→0 ValueAnimator and drives every button's translation and
 * alpha from that single value. The expanded and animating flags are shared between the click
 * handlers and the animator listener. The audio-live path first loads the member's balance and the
 * fee together, then decides between starting the room, confirming a cost, or opening recharge.
 */
package com.velmenia.live.business.home.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.appsflyer.AppsFlyerLib
import com.velmenia.live.R
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import app.live.ApiManager
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.findActivity
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.charge.MemberBalanceInfo

import androidx.appcompat.app.AlertDialog
import app.live.AnalyticsConstants
import app.live.AppConfig
import app.live.DebugLogger
import app.live.DynamicPublishLauncher
import app.live.LoadingObserver
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO

class CenterMenuLayout @JvmOverloads constructor(context: Context,
                                                 attr: AttributeSet? = null)
    : ConstraintLayout(context, attr) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * One interpolator instance is shared by every animator created in animateMenu.
     */
    private val adInterpolator by lazy { AccelerateDecelerateInterpolator() }
    // Voice rooms are always enabled; the configured value is only logged
    private val voiceRoomEnable by lazy {
        logger.info("AppConfig.getInstance().voiceRoomEnable ${AppConfig.getInstance().isVoiceRoomEnableNew}")
        true
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_center_menu, this)

        // Hidden audio button also changes the fan-out geometry chosen in animateMenu.
        if (!voiceRoomEnable) {
            findViewById<ImageView>(R.id.menuLiveAudio).visibility = View.GONE
        }

        // The cover only closes the menu; a tap on it while collapsed does nothing.
        findViewById<View>(R.id.cover).setThrottleClickListener {
            if (expanded) toggleMenu()
        }
        findViewById<ImageView>(R.id.live).setThrottleClickListener {
            toggleMenu()
        }
        // Each menu item collapses the menu before launching its action, so the menu is closed
        // when the user returns.
        findViewById<ImageView>(R.id.menuLiveAudio).setThrottleClickListener {
            toggleMenu()
            tryCreateAudioLive()
        }
        findViewById<ImageView>(R.id.menuLiveVideo).setThrottleClickListener {
            toggleMenu()
            goLive()
        }
        findViewById<ImageView>(R.id.menuDynamic).setThrottleClickListener {
            toggleMenu()
            startDynamicPublish()
        }

        // Items start disabled because they sit stacked, invisible, under the centre button;
        // onAnimationEnd enables them only after an expand finishes.
        findViewById<ImageView>(R.id.menuLiveAudio).isEnabled = false
        findViewById<ImageView>(R.id.menuLiveVideo).isEnabled = false
        findViewById<ImageView>(R.id.menuDynamic).isEnabled = false
    }

    /**
     * Cancelling here stops a running animator from touching views after the layout leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<View>(R.id.cover).setOnClickListener(null)
        findViewById<ImageView>(R.id.menuLiveAudio).setOnClickListener(null)
        findViewById<ImageView>(R.id.menuLiveVideo).setOnClickListener(null)
        findViewById<ImageView>(R.id.menuDynamic).setOnClickListener(null)
        cancelAnimation()
    }

    /**
     * Holds only the most recent animator, so animateMenu can cancel it before starting another.
     */
    private var menuAnimator: ValueAnimator? = null

    /**
     * Flipped only in onAnimationEnd, so it describes the menu's state at the end of the last
     * animation, not the state on screen mid-flight.
     */
    private var expanded = false

    /**
     * Set for the animator's lifetime; toggleMenu ignores taps while it is true.
     */
    private var animating = false

    fun toggleMenu() {
        if (animating) return
        animateMenu()
    }

    private fun cancelAnimation() {
        menuAnimator?.cancel()
    }

    private fun tryCreateAudioLive() {
        val activity = findActivity() as? FragmentActivity
        if (activity != null) {
            // The LoadingObserver gets the activity twice, as context and as owner; what it shows
            // while loading is handled inside that class.
            val observer = object : LoadingObserver<Pair<ApiResult<MemberBalanceInfo>, ApiResult<Int>>>(activity, activity) {
                override fun onNext(t: Pair<ApiResult<MemberBalanceInfo>, ApiResult<Int>>) {
                    // Either request failing stops the flow silently after logging; neither a
                    // dialog nor a room is opened.
                    if (t.first.errcode != 0 || t.second.errcode != 0) {
                        logger.info("tryCreateAudioLive ${t.first} ${t.second}")
                        return
                    }

                    val costDiamond = t.second.data!!
                    // A missing diamond count counts as 0. For example, a fee of 50 with a balance
                    // of 30 still shows the cost dialog, but confirming opens recharge instead of
                    // the room.
                    val currentDiamond = t.first.data!!.diamondNum?.toInt() ?: 0

                    if (costDiamond > 0) {
                        showCostDialog(costDiamond) {
                            if (currentDiamond >= costDiamond) {
                                startAudioLive()
                            } else {
                                // 弹出充值界面
                                showRechargePopup()
                            }
                        }
                    } else {
                        startAudioLive()
                    }
                }
            }

            // combineLatest emits only after both the balance and the fee (action type 2) have
            // emitted, pairing index 0 as balance and index 1 as fee. Work runs on IO and the
            // result is delivered on the main thread for the dialog.
            Observable.combineLatest(
                    listOf(
                            ApiManager.getInstance().apiService.getMemberBalance(),
                            ApiManager.getInstance().apiService.getActionFee(2)
                    )
            ) { i -> i[0] as ApiResult<MemberBalanceInfo> to i[1] as ApiResult<Int> }
                    .subscribeOnIO()
                    .observeOnMain()
                    .subscribe(observer)
        }
    }

    private fun animateMenu() {
        cancelAnimation()

        // Captured once so the listener callbacks use the direction this animation started with,
        // even if expanded changes during it.
        val expandedOnStart = expanded
        val animator = ValueAnimator.ofFloat(
                if (expandedOnStart) 1F else 0F, if (expandedOnStart) 0F else 1F
        )
        animator.interpolator = adInterpolator
        animator.duration = 200
        // Offsets scale linearly with the animated value. At 0.5 with audio shown, video rises
        // 48dp, audio moves 28dp up and 32dp left, and dynamic moves 28dp up and 32dp right, all
        // at half alpha.
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            if (voiceRoomEnable) {
                findViewById<ImageView>(R.id.menuLiveVideo).translationY = -(96.dp2px() * value)
                findViewById<ImageView>(R.id.menuLiveAudio).translationY = -(56.dp2px() * value)
                findViewById<ImageView>(R.id.menuLiveAudio).translationX = -(64.dp2px() * value)
                findViewById<ImageView>(R.id.menuDynamic).translationY = -(56.dp2px() * value)
                findViewById<ImageView>(R.id.menuDynamic).translationX = 64.dp2px() * value
            } else {
                findViewById<ImageView>(R.id.menuLiveVideo).translationY = -(66.dp2px() * value)
                findViewById<ImageView>(R.id.menuLiveVideo).translationX = -(50.dp2px() * value)
                findViewById<ImageView>(R.id.menuDynamic).translationY = -(66.dp2px() * value)
                findViewById<ImageView>(R.id.menuDynamic).translationX = 50.dp2px() * value
            }
            findViewById<ImageView>(R.id.menuLiveVideo).alpha = value
            findViewById<ImageView>(R.id.menuLiveAudio).alpha = value
            findViewById<ImageView>(R.id.menuDynamic).alpha = value
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                // ValueAnimator.cancel delivers onAnimationCancel and then onAnimationEnd, so a
                // cancelled animation also flips expanded here.
                expanded = !expandedOnStart
                findViewById<ImageView>(R.id.menuLiveAudio).isEnabled = !expandedOnStart
                findViewById<ImageView>(R.id.menuLiveVideo).isEnabled = !expandedOnStart
                findViewById<ImageView>(R.id.menuDynamic).isEnabled = !expandedOnStart
            }

            override fun onAnimationStart(animation: Animator?) {
                animating = true
                // Read before the flip in onAnimationEnd: an expanding menu shows the cover, and a
                // collapsing one hides it at the start.
                findViewById<View>(R.id.cover).visibility = if (expanded) View.GONE else View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
                animating = false
                findViewById<ImageView>(R.id.menuLiveAudio).isEnabled = !expandedOnStart
                findViewById<ImageView>(R.id.menuLiveVideo).isEnabled = !expandedOnStart
                findViewById<ImageView>(R.id.menuDynamic).isEnabled = !expandedOnStart
            }
        })
        menuAnimator = animator
        menuAnimator?.start()
    }

    private fun goLive() {
        analyticsReport("GO_LIVE_BTN_CLI")
        val params = HashMap<String, Any>()
        // The event is sent to AppsFlyer with an empty parameter map, alongside the in-app
        // analytics report.
        AppsFlyerLib.getInstance().trackEvent(getAppContext(), "GO_LIVE_BTN_CLI", params)

        val activity = findActivity() as? FragmentActivity
        // If the view is not hosted in a FragmentActivity, the tap is reported but nothing starts.
        if (activity != null) {
            ULiveBroadcasterActivity.startVideoRoom(activity)
        }
    }

    private fun startAudioLive() {
        val activity = findActivity() as? FragmentActivity
        if (activity != null) {
            ULiveBroadcasterActivity.startAudioRoom(activity)
        }
    }

    private fun showRechargePopup() {
        analyticsReport("RechargePopup")
        // The recharge source is set before the dialog is shown.
        AnalyticsConstants.rechargeSource = "FROM_CREATE_AUDIO_ROOM"
        val activity = findActivity() as? FragmentActivity
        activity?.let { QuickPaymentDialogFragment.newInstance().show(it.supportFragmentManager) }
    }

    private fun startDynamicPublish() {
        val activity = findActivity() as? FragmentActivity
        if (activity != null) {
            DynamicPublishLauncher.startPublish(activity)
        }
    }

    private fun showCostDialog(diamondCost: Int, onConfirm: () -> Unit) {
        val activity = findActivity() as? FragmentActivity
        if (activity != null) {
            AlertDialog.Builder(activity).apply {
                setTitle(getResString(R.string.notice))
                // The fee is substituted into the string resource with format, so the resource
                // must hold one integer placeholder.
                setMessage(getResString(R.string.you_need_to_pay_for_each_broadcast).format(diamondCost))
                setPositiveButton(getResString(R.string.ok), DialogInterface.OnClickListener { _, _ -> onConfirm() })
                // Cancel only dismisses the dialog; onConfirm never runs, and it also never runs
                // when no FragmentActivity is found.
                setNegativeButton(getResString(R.string.cancel), DialogInterface.OnClickListener { _, _ -> })
                show()
            }
        }
    }

}
