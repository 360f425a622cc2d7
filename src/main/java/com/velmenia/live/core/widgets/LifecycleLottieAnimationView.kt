/*
 * A Lottie view that pauses its animation on ON_PAUSE and resumes it on ON_RESUME. It follows its
 * context's lifecycle only while attached to a window, and only when that context is a
 * LifecycleOwner.
 */
package com.velmenia.live.core.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.live.DebugLogger
import com.airbnb.lottie.LottieAnimationView

/**
 * Lifecycle Lottie 动画播放
 */
class LifecycleLottieAnimationView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : LottieAnimationView(context, attrs) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    // One observer instance is kept, so the same object is both added and removed.
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            logger.info("lifecycle onPause")
            pauseAnimation()

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            logger.info("lifecycle onResume")
            resumeAnimation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.apply {
            lifecycle.addObserver(lifecycleObserver)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? LifecycleOwner)?.apply {
            lifecycle.removeObserver(lifecycleObserver)
        }
    }
}
