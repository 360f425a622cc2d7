/*
 * Shows a broadcaster reminder overlay. display fills in the text and background image, slides the
 * container in from a horizontal offset over 300 ms, holds it for a minute on an RxJava timer,
 * then fades it out over 200 ms and reports completion. The displaying flag rejects overlapping
 * display calls until that fade ends. pendingCallback keeps the caller's callback so a detach can
 * still report completion. reset, shared by display and detach, puts the container back and
 * cancels every running animator and timer.
 */
package com.velmenia.live.business.live.animations.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScreenWidth
import com.velmenia.live.core.utils.isWifi
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.live.LiveBroadcasterRemindInfo
import com.velmenia.live.widgets.MarqueeTextView

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import app.live.ImageUtils
import app.live.observeOnMain
import app.live.subscribeOnIO

class LiveAnimBroadcasterRemindLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private var slideInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    private var disposable: Disposable? = null
    /**
     * True from the start of display until the fade-out ends or the view is detached; while set,
     * further display calls are ignored.
     */
    private var displaying = false
    /**
     * This is the same callback passed to display; onDetachedFromWindow invokes it only if no
     * fade-out end has already cleared displaying.
     */
    private var pendingCallback: (() -> Unit)? = null
    /**
     * Start and reset offset for the container. The sign flips with the layout direction, which is read only
     * once, on first use.
     */
    private val defaultTransX: Float by lazy {
        val rate = if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1F else 1F
        dp2px(270) * rate
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_anim_remind, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling a running fade-out here fires its onAnimationEnd, which clears displaying and
        // calls the callback, so the check below skips it. If the slide-in or the timer was still
        // pending, displaying stays true and the saved callback runs here instead.
        reset()
        if (displaying) {
            displaying = false
            pendingCallback?.invoke()
        }
        pendingCallback = null
    }

    private fun reset() {
        // Moves the container back to its start offset and full opacity, undoing an earlier
        // slide-in and fade-out.
        findViewById<ConstraintLayout>(R.id.container).translationX = defaultTransX
        findViewById<ConstraintLayout>(R.id.container).alpha = 1F
        findViewById<MarqueeTextView>(R.id.info).text = ""
        // Cancelling the slide-in fires its onAnimationEnd, which starts a fresh timer; disposing
        // the timer last, after both cancels, stops that new timer too.
        slideInAnimator?.cancel()
        fadeOutAnimator?.cancel()
        disposable?.dispose()
    }

    @SuppressLint("SetTextI18n")
    fun display(data: LiveBroadcasterRemindInfo, completedCallback: () -> Unit) {
        if (displaying) return
        displaying = true
        pendingCallback = completedCallback
        reset()
        findViewById<MarqueeTextView>(R.id.info).text = data.content
        // The image is requested at the screen width minus 90 dp by 58 dp; if getScreenWidth
        // returns 1080 and dp2px(90) returns 270, the width passed is 810.
        findViewById<ImageView>(R.id.backgroundView).loadImage(ImageUtils.buildImageUrl(
            data.bgUrl,
            width = getScreenWidth() - dp2px(90),
            height = dp2px(58),
            type = 7
        ))
        // The end of this fade, or a detach before it starts, clears displaying and invokes completedCallback. If reset
        // cancels it mid-run, ValueAnimator still calls onAnimationEnd.
        fun fadeOut() {
            fadeOutAnimator = ValueAnimator.ofFloat(1F, 0F).apply {
                duration = 200
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener {
                    findViewById<ConstraintLayout>(R.id.container).alpha = it.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        displaying = false
                        completedCallback()
                    }
                })
            }
            fadeOutAnimator?.start()
        }
        
        // Animates translationX from defaultTransX to 0, so in a right-to-left layout the
        // container comes in from the negative side.
        slideInAnimator = ValueAnimator.ofFloat(defaultTransX, 0F).apply {
            duration = 300
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener {
                findViewById<ConstraintLayout>(R.id.container).translationX = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                // This flag lives on the listener, so one display call fades out at most once even
                // if onAnimationEnd runs again.
                var consumed = false
                override fun onAnimationEnd(animation: Animator?) {
                    // Drops the countdown from an earlier end event so only one timer is live.
                    disposable?.dispose()
                    // Keep the reminder on screen for a minute, then fade it out once
                    disposable = Observable.timer(1, TimeUnit.MINUTES)
                        .subscribeOnIO()
                        .observeOnMain()
                        .doOnNext {
                            if (!consumed) {
                                consumed = true
                                fadeOut()
                            }
                        }
                        .subscribe()
                }
            })
        }
        slideInAnimator?.start()
    }
}
