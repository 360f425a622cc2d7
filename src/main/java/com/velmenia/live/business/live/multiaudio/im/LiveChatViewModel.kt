/*
 * Drives two animated float offsets, A and B, and a delayed input flag, each published through a
 * LiveDataHolder for observers. Each expand or collapse call clamps max(0, height - expandAHeight)
 * as its target, cancels that offset's running animator and starts a 200 ms accelerate-decelerate
 * animation between 0 and the target, writing each frame into offsetA or offsetB. A and B keep
 * separate animators, so both can animate at once. setInput applies true at once but false only
 * after a 300 ms timer that a later call can cancel.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.animation.ValueAnimator
import app.live.BaseViewModel
import app.live.DebugLogger
import io.reactivex.disposables.Disposable
import app.live.LiveDataHolder
import io.reactivex.Observable
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.core.utils.Injection
import java.util.concurrent.TimeUnit

class LiveChatViewModel : BaseViewModel() {

    private val logger: DebugLogger by lazy {DebugLogger(javaClass.simpleName)}

    /**
     * Last applied input flag; setInput compares against it to ignore repeated values.
     */
    val inputState: LiveDataHolder<Boolean> = LiveDataHolder()

    val offsetA: LiveDataHolder<Float> = LiveDataHolder()
    /**
     * One animator per offset is kept; starting a new one cancels the old so the old animation
     * stops writing offsetA.
     */
    private var offsetAAnimator: ValueAnimator? = null

    val offsetB: LiveDataHolder<Float> = LiveDataHolder()
    private var offsetBAnimator: ValueAnimator? = null

    /**
     * Pending timer for a delayed switch to false; disposing it drops that switch.
     */
    private var timerDisposable:Disposable? = null

    fun collapseA(height: Int, expandAHeight: Int) {
        // Clamped at zero: height 500 with expandAHeight 620 gives 0, so the animation runs 0 to
        // 0. Collapse starts from the full target, not from the current offset.
        val finalExpandAHeight = maxOf(0, height - expandAHeight)
        offsetAAnimator?.cancel()
        offsetAAnimator = ValueAnimator.ofFloat(finalExpandAHeight.toFloat(), 0f)
        offsetAAnimator?.apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 200
            addUpdateListener {
                offsetA.value = it.animatedValue as Float
            }
        }
        offsetAAnimator?.start()
    }

    fun collapseB(height: Int, expandAHeight: Int) {
        val finalExpandAHeight = maxOf(0, height - expandAHeight).toFloat()
        offsetBAnimator?.cancel()
        offsetBAnimator = ValueAnimator.ofFloat(finalExpandAHeight, 0f)
        offsetBAnimator?.apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 200
            addUpdateListener {
                offsetB.value = it.animatedValue as Float
            }
        }
        offsetBAnimator?.start()
    }

    fun expandA(height: Int, expandAHeight: Int) {
        val finalExpandAHeight = maxOf(0, height - expandAHeight)
        offsetAAnimator?.cancel()
        offsetAAnimator = ValueAnimator.ofFloat(0f, finalExpandAHeight.toFloat())
        offsetAAnimator?.apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 200
            addUpdateListener {
                offsetA.value = it.animatedValue as Float
            }
        }
        offsetAAnimator?.start()
    }

    fun expandB(height: Int, expandAHeight: Int) {
        val finalExpandAHeight = maxOf(0, height - expandAHeight).toFloat()
        // Skips a restart when B already sits at the target, e.g. height 500 and expandAHeight 200
        // give 300f; without this a repeat call would snap B back to 0 and replay.
        if (finalExpandAHeight == offsetB.value) {
            return
        }
        offsetBAnimator?.cancel()
        offsetBAnimator = ValueAnimator.ofFloat(0f, finalExpandAHeight)
        offsetBAnimator?.apply {
            interpolator = Injection.accelerateDecelerateInterpolator
            duration = 200
            addUpdateListener {
                offsetB.value = it.animatedValue as Float
            }
        }
        offsetBAnimator?.start()
    }

    fun setInput(value: Boolean) {
        logger.info("try setInput $value")
        // Disposed before the equality check so that calling with true while true is still set
        // drops a pending false timer.
        timerDisposable?.dispose()
        if(inputState.value == value){
            return
        }
        timerDisposable?.dispose()
        if(value){
            inputState.value = value
            logger.info("setInput $value")
        }else{
            //延迟关闭
            timerDisposable = Observable.timer(300,TimeUnit.MILLISECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    // Rechecks the flag when the timer fires, so a value already false is not
                    // written again.
                    if(inputState.value != value){
                        logger.info("setInput $value delay")
                        inputState.value = value
                    }
                }
                .subscribe()
        }
    }
}
