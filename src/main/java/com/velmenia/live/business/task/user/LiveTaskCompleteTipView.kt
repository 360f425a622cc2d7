/*
 * A floating tip that bobs up and down while attached to a window and hides itself after three
 * seconds. Attaching starts the bounce animation and a one-shot timer. The timer's callback,
 * hideTip, stops the animation and sets the view to GONE. Detaching cancels both, so neither the
 * animator nor the timer outlives the view's time on screen.
 */
package com.velmenia.live.business.task.user

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import java.util.concurrent.TimeUnit

class LiveTaskCompleteTipView constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var animator: ValueAnimator? = null
    /**
     * Holds the pending auto-hide timer. It is disposed before a new one is made and again on
     * detach, so a timer from an earlier attach cannot hide the view after it is reattached.
     */
    private var subscription: Disposable? = null
    private val adInterpolator : AccelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_user_task_complete_tip, this)
    }

    private fun cancelAnimation() {
        animator?.cancel()
    }

    fun hideTip() {
        // Cancelling leaves translationY at whatever offset the animation last wrote; it is not
        // reset to zero here.
        cancelAnimation()
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        //文字上下浮动的动画
        startFloatingAnimation()

        //三秒后自动消失，并且取消动画
        subscription?.dispose()
        // Emits once after three seconds. The emission is delivered through observeOnMain before
        // hideTip changes the view's visibility.
        subscription = Observable.timer(3L, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
            hideTip()
        }.subscribe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        //停止动画
        cancelAnimation()

        //取消订阅
        subscription?.dispose()
    }

    private fun startFloatingAnimation() {
        // Drops any previous animator first, so repeated attaches never leave two infinite
        // animators writing translationY at once.
        cancelAnimation()

        // Runs from 0 to 5.dp2px() pixels and back every 600 ms until cancelled. The 200 ms
        // delay applies only before the first cycle.
        animator = ValueAnimator.ofFloat(0f, 5.dp2px().toFloat()).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = adInterpolator
            startDelay = 200L
            duration = 600L

            addUpdateListener {
                //控件位移
                translationY = it.animatedValue as Float
            }
        }


        animator?.start()
    }
}
