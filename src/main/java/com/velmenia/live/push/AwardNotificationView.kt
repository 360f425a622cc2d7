/*
 * Shows a banner for a treasure-box task award over an Activity. It is inflated full width at the
 * top and starts 40dp above its place. show fills the icon and text, sets the click action and
 * adds the view to the window's decor view. Adding it starts slideIn. When the slide ends, a
 * 10-second timer starts fadeOut, and when the fade ends the view removes itself. Clicking opens
 * the award dialog and fades out early. Without a click, the banner stays about 11.6 seconds: 0.8
 * s in, 10 s waiting and 0.8 s out.
 */
package com.velmenia.live.push

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.live.LayoutParamsFactory
import app.live.TreasureBoxHelper
import com.velmenia.live.R
import com.velmenia.live.business.live.tasktreasure.LiveTaskAwardDialog
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.task.PushTaskBoxGift
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

open class AwardNotificationView(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {


    /**
     * Kept so that a new slide, or detaching, can cancel a running one.
     */
    private var slideAnimator: ValueAnimator? = null

    private var alphaAnimator: ValueAnimator? = null

    /**
     * Disposed on removal or detach, so fadeOut does not fire on a view that is gone.
     */
    private var dismissTimer: Disposable? = null

    /**
     * slideIn animates translationY from this value to 0.
     */
    private val defaultOffsetY: Float by lazy { dp2px(-40).toFloat() }

    /**
     * Set in show and never cleared, so each instance can be shown only once.
     */
    private var shown = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_push_award, this)
        // The decor view uses these params when the view is added.
        layoutParams = LayoutParamsFactory.frameParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {

            gravity = Gravity.TOP

        }
        translationY = defaultOffsetY
    }

    fun show(
        context: Activity,
        gift: PushTaskBoxGift
    ) {

        if (shown) return
        shown = true

        // The icon depends on the gift level.
        findViewById<ImageView>(R.id.cover).setImageResource(
            TreasureBoxHelper.getBoxHintIcon(gift.level)
        )

        gift.roomTitle.also { title ->

            findViewById<TextView>(R.id.content).text = title

        }

        setThrottleClickListener {

            // The dialog opens only when there are rewards, but the banner fades out either way.
            if (!gift.giftList.isEmpty()) {

                LiveTaskAwardDialog.Builder(it.context).apply {

                    setRewards(gift.giftList)

                    show4()

                }

            }

            fadeOut()

        }

        // Runs last, so text, icon and click action are in place before the view appears.
        attachTo(context)

    }

    /**
     * 10秒后自动淡出
     */
    fun scheduleAutoDismiss() {

        // Switches to the main thread because fadeOut changes view properties and starts
        // animators.
        dismissTimer = Observable.timer(10L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                fadeOut()

            }

    }

    override fun onDetachedFromWindow() {

        super.onDetachedFromWindow()

        // Stops pending animations and the timer once the view leaves the window.
        slideAnimator?.cancel()

        alphaAnimator?.cancel()

        dismissTimer?.dispose()

    }

    /**
     * 淡出动画
     */
    fun fadeOut() {

        alphaAnimator?.cancel()

        // Fades from 1 to 0 over 800 ms.
        alphaAnimator = ValueAnimator.ofFloat(1f, 0f).also {

            it.duration = 800L

            it.addUpdateListener {

                alpha = it.animatedValue as Float

            }

            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {

                    // The view is removed only when the fade ends.
                    removeFromParent()

                }
            })

        }.apply { start() }

    }

    /**
     * 展示滑入动画和定时任务
     */
    fun slideIn() {

        slideAnimator?.cancel()

        // Slides from -40dp to 0 over 800 ms, slowing near the end.
        slideAnimator = ValueAnimator.ofFloat(defaultOffsetY, 0f).also {

            it.interpolator = DecelerateInterpolator(2f)

            it.duration = 800L

            it.addUpdateListener {

                translationY = it.animatedValue as Float

            }

            it.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {

                    // The 10-second wait starts only after the slide finishes.
                    scheduleAutoDismiss()

                }

            })

        }.apply { start() }

    }

    /**
     * 将View添加到父布局为Activity的window上
     * 相当于盖在了Activity最顶层
     */
    fun attachTo(context: Activity) {

        (context.window.decorView as? ViewGroup)?.also {

            // also returns the decor view, so the safe call chains slideIn only if the cast
            // succeeded. Otherwise nothing is added or animated.
            it.addView(this)

        }?.also { slideIn() }

    }

    fun removeFromParent() {

        // Cancels a pending auto-dismiss so it cannot run after the view is removed.
        dismissTimer?.dispose()

        (parent as? ViewGroup)?.removeView(this)

    }

}
