/*
 * Shows a join notice for a user with a finance level. display writes the level and the truncated
 * nickname followed by a join string. It then fades the container in over 300 ms after a 500 ms
 * delay, keeps it visible for four seconds on an RxJava timer, fades it out over 200 ms and
 * invokes the callback. The displaying flag drops any display call made before that final fade
 * ends. reset, used by display and by detach, hides the container and cancels the running
 * animators and timer.
 */
package com.velmenia.live.business.live.animations.overlay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.truncate
import com.velmenia.live.data.been.IMUserInfo

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import app.live.observeOnMain
import app.live.subscribeOnIO

class LiveAnimJoinedFinanceLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private var slideInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    private var disposable: Disposable? = null
    /**
     * This flag is set by display and cleared only in the fade-out's end listener.
     */
    private var displaying = false
    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_anim_joined_finance, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    private fun reset() {
        // Because alpha starts at 0, the container stays hidden through the 500 ms start delay of
        // the fade-in.
        findViewById<ConstraintLayout>(R.id.container).alpha = 0F
        findViewById<TextView>(R.id.info).text = ""
        // Cancelling the fade-in fires its onAnimationEnd, which schedules a new timer; the
        // dispose after both cancels stops it.
        slideInAnimator?.cancel()
        fadeOutAnimator?.cancel()
        disposable?.dispose()
    }

    @SuppressLint("SetTextI18n")
    fun display(data: IMUserInfo, completedCallback: () -> Unit) {
        if (displaying) return
        displaying = true
        logger.info("display $data")
        reset()
        findViewById<TextView>(R.id.lv).text = data.financeLevel.toString()
        // The nickname is cut by truncate(8), and the localized join text is appended after a
        // space.
        findViewById<TextView>(R.id.info).text = "${data.nickName.truncate(8)} ${findViewById<TextView>(R.id.info).context.resources.getString(R.string.join_the_live)}"
        fun fadeOut() {
            fadeOutAnimator = ValueAnimator.ofFloat(1F, 0F).apply {
                duration = 200
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener {
                    findViewById<ConstraintLayout>(R.id.container).alpha = it.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        logger.info("$this display completedCallback $data")
                        // This also runs when reset cancels a running fade-out, so a detach during
                        // the fade still reports completion.
                        displaying = false
                        completedCallback()
                    }
                })
            }
            fadeOutAnimator?.start()
        }
        // Despite its name, this animator changes alpha from 0 to 1, not position.
        slideInAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 300
            startDelay = 500
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener {
                findViewById<ConstraintLayout>(R.id.container).alpha = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                // This flag is held per display call, so the fade-out starts at most once for it.
                var consumed = false
                override fun onAnimationEnd(animation: Animator?) {
                    // Disposes any earlier timer so only one four-second countdown is pending.
                    disposable?.dispose()
                    // Keep the notice visible for a few seconds, then fade it out once
                    disposable = Observable.timer(4, TimeUnit.SECONDS)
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
