/*
 * Shows a banner for one user entering the room. It fades the banner in, plays an optional Lottie
 * animation chosen by mountsId, then fades it out and calls the caller's callback. Only one entry
 * is shown at a time: isDisplaying rejects overlapping calls until the fade-out ends or the view
 * is detached. When a Lottie animation plays, the fade-out starts on whichever comes first, the
 * animation's end or a 10-second timer.
 */
package com.velmenia.live.business.live.animations.enterroom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.JoinRoomBean
import app.live.ImageUtils
import app.live.ResourceUrlProvider
import app.live.observeOnMain
import app.live.subscribeOnIO
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.layout_live_animation_enter_room_center.view.*

class LiveAnimEnterRoomCenterLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var isDisplaying = false
    private var fadeInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null
    // Holds the 10-second fallback timer, so that it can be cancelled once the Lottie animation
    // ends first.
    private var subscription: Disposable? = null
    // Kept so that onDetachedFromWindow can still report completion for a display that was cut
    // short.
    private var displayCallback: (() -> Unit)? = null
    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_animation_enter_room_center, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetViews()
        // A display stopped before its fade-out is ended here, so its callback still runs.
        if (isDisplaying) {
            animView.removeAllAnimatorListeners()
            animView.cancelAnimation()
            isDisplaying = false
            displayCallback?.invoke()
        }
    }

    private fun resetViews() {
        // Alpha 0 keeps the banner hidden until the fade-in raises it.
        container.alpha = 0f
        avatar.setImageResource(R.color.transparent)
        backgroundView.setImageResource(R.color.transparent)
        info.text = ""
        coming.visibility = View.INVISIBLE
        animView.clearAnimation()
        fadeInAnimator?.cancel()
        fadeOutAnimator?.cancel()
        // Disposing the timer stops one left over from an earlier display from starting a
        // fade-out.
        subscription?.dispose()
    }

    @SuppressLint("SetTextI18n")
    fun display(data: JoinRoomBean.MountsDtoBean, completedCallback: () -> Unit) {
        // A call made while another entry is showing is dropped, and its callback never runs.
        // isDisplaying is cleared when the fade-out ends or the view is detached.
        if (isDisplaying) return

        //开始显示动画
        isDisplaying = true
        displayCallback = completedCallback
        logger.v("display $data")

        // Clears the previous entry's images and text and stops its animators before the new data
        // is loaded.
        resetViews()

        backgroundView.loadImage(data.backgroundUrl)
        // The avatar is requested at 40dp and its frame at 54dp, so the frame can surround the
        // picture.
        avatar.loadImage(ImageUtils.buildImageUrl(data.headImg, dp2px(40)))
        avatarBorder.loadImage(ImageUtils.buildImageUrl(data.headframeUrl, dp2px(54)))

        info.text = "${data.nickName}${info.context.resources.getString(R.string.coming)}"

        var hasAnimation = false

        val mountsId = data.mountsId
        val animUrl = ResourceUrlProvider.showResourceUrl(mountsId)
        // An empty URL means no Lottie animation for this mount, and the fade-in then leads
        // straight to the fade-out.
        if (animUrl.isNotEmpty()) {
            hasAnimation = true
            animView.setFailureListener(Injection.silentlyLottieFailureListener)
            animView.setAnimationFromUrl(animUrl)
        }
        // Fade-out lambda: alpha goes from 1 to 0 over 200ms, and its end clears isDisplaying and
        // runs completedCallback, which lets the next display start.
        val fadeOut = {
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 200L
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener {
                    container.alpha = it.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        logger.v("$this display completedCallback $data")
                        isDisplaying = false
                        completedCallback()
                    }
                })
            }
            fadeOutAnimator?.start()
        }
        // Fade-in takes 300ms; the "coming" label becomes visible on the first frame.
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener {
                container.alpha = it.animatedValue as Float
                coming.visibility = View.VISIBLE
            }
            addListener(object : AnimatorListenerAdapter() {
                //保证只到终点到一次。
                var done = false
                override fun onAnimationEnd(animation: Animator?) {
                    // With Lottie, the fade-out begins on the animation's end or the timer,
                    // whichever comes first, and the shared done flag makes sure fadeOut runs only
                    // once.
                    if (hasAnimation) {
                        // Listeners from earlier displays are removed so that they cannot trigger
                        // this display's fade-out.
                        animView.removeAllAnimatorListeners()
                        animView.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                if (!done) {
                                    done = true
                                    // The Lottie animation ended first, so the pending timer is
                                    // cancelled.
                                    subscription?.dispose()
                                    fadeOut()
                                }
                            }
                        })
                        animView.playAnimation()
                        subscription?.dispose()
                        // The timer caps the Lottie stage at 10 seconds, so one display lasts at
                        // most about 0.3s + 10s + 0.2s ≈ 10.5s.
                        subscription = Observable.timer(10, TimeUnit.SECONDS)
                                .subscribeOnIO()
                                .observeOnMain()
                                .doOnNext {
                                    if (!done) {
                                        done = true
                                        fadeOut()
                                    }
                                }.subscribe()
                    } else {
                        // Without an animation, the banner starts fading out as soon as it is
                        // fully shown, about 500ms in total.
                        fadeOut()
                    }
                }
            })
        }
        fadeInAnimator?.start()
    }
}
