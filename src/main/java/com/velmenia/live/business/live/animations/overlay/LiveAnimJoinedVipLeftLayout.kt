/*
 * Plays a one-shot banner for the user in a JoinRoomBean.MountsDtoBean. It fills in the avatar,
 * frame, background and name, slides the container in from defaultTransX to 0, optionally plays a
 * Lottie animation loaded from a URL, then fades out and calls the caller's callback. Control
 * passes from display to the slide animator's end listener. That listener either starts the Lottie
 * view and a 10-second timer that race to trigger the fade, or fades at once. The animating flag,
 * shared by display and the fade listener, drops any display call made while a run is in progress.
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
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import app.live.ResourceUrlProvider
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.isWifi
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.JoinRoomBean
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_live_anim_joined_vip_left.view.*
import java.util.concurrent.TimeUnit

class LiveAnimJoinedVipLeftLayout @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {

    /**
     * Set at the start of display and cleared only when the fade-out ends; while it is true,
     * display returns at once.
     */
    private var animating = false
    /**
     * Resolved once on first use and then kept. The value is negated for a right-to-left layout,
     * which flips the side the slide starts from.
     */
    private val defaultTransX: Float by lazy { dp2px(270) * if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f }
    /**
     * Holds the 10-second fallback timer. It is disposed by reset, by the Lottie end listener, and
     * before a new timer replaces it.
     */
    private var disposable: Disposable? = null

    /**
     * Both animators are kept in fields so reset can cancel whichever is running.
     */
    private var fadeAnimator: ValueAnimator? = null
    private var slideAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_anim_joined_vip_left, this)
    }

    /**
     * Puts the banner back at its off-screen start, fully opaque, with empty images and text and
     * the coming label hidden, then stops every pending step. On Android, cancelling a running
     * ValueAnimator also calls its onAnimationEnd, so the end listeners set up in display can run
     * from here as well.
     */
    fun reset() {
        container.translationX = defaultTransX
        container.alpha = 1f
        avatar.setImageResource(R.color.transparent)
        backgroundView.setImageResource(R.color.transparent)
        info.text = ""
        coming.visibility = View.INVISIBLE

        animView.clearAnimation()

        slideAnimator?.cancel()
        fadeAnimator?.cancel()
        disposable?.dispose()
    }

    /**
     * Stops the animators and the timer so nothing keeps updating views once the layout leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    @SuppressLint("SetTextI18n")
    fun display(data: JoinRoomBean.MountsDtoBean, completedCallback: () -> Unit) {
        if (animating)
            return

        animating = true
        // Reset runs after the flag is set, clearing the previous run's leftovers before the new
        // images load.
        reset()

        backgroundView.loadImage(data.backgroundUrl)

        // The avatar URL is built for a 40 dp size and the frame URL for 54 dp, both converted to
        // pixels.
        avatar.loadImage(
                ImageUtils.buildImageUrl(
                        data.headImg,
                        dp2px(40)))

        avatarBorder.loadImage(
                ImageUtils.buildImageUrl(
                        data.headframeUrl,
                        dp2px(54)))

        info.text = data.nickName

        // An empty URL from ResourceUrlProvider means there is no extra animation, so the slide's
        // end goes straight to the fade.
        var hasAnimation = false
        val animationUrl = ResourceUrlProvider.showResourceUrl(data.mountsId)
        if (animationUrl.isNotEmpty()) {
            hasAnimation = true
            animView.setFailureListener(Injection.silentlyLottieFailureListener)
            animView.setAnimationFromUrl(animationUrl)
        }

        // Fades the container from 1 to 0 over 200 ms. Its end is the only place that clears
        // animating and calls completedCallback.
        val fadeOut = {
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 200
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener { container.alpha = it.animatedValue as Float }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        animating = false
                        completedCallback.invoke()
                    }
                })
            }

            fadeAnimator?.start()
        }

        // Slides over 300 ms from defaultTransX to 0. The coming label is set visible on each
        // frame because reset hides it.
        slideAnimator = ValueAnimator.ofFloat(defaultTransX, 0f).apply {
            duration = 300
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener {
                container.translationX = it.animatedValue as Float
                coming.visibility = View.VISIBLE
            }
            addListener(object : AnimatorListenerAdapter() {
                // Shared by the Lottie end listener and the timer below, so whichever fires first
                // starts the fade and the other does nothing.
                var finished = false

                override fun onAnimationEnd(animation: Animator?) {
                    if (hasAnimation) {
                        // Listeners on animView persist across runs, so old ones are removed first
                        // to keep an earlier run's listener from firing.
                        animView.removeAllAnimatorListeners()
                        animView.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                if (!finished) {
                                    finished = true

                                    // The animation ended first, so the fallback timer is no
                                    // longer needed.
                                    disposable?.dispose()

                                    fadeOut.invoke()
                                }
                            }
                        })
                        animView.playAnimation()

                        // Fallback in case the Lottie animation never reports its end
                        disposable?.dispose()
                        // Emits once after 10 seconds. The fade starts from doOnNext only if the
                        // Lottie end has not already done so.
                        disposable = Observable.timer(10, TimeUnit.SECONDS)
                                .subscribeOnIO()
                                .observeOnMain()
                                .doOnNext {
                                    if (!finished) {
                                        finished = true
                                        fadeOut.invoke()
                                    }
                                }
                                .subscribe()
                    } else {
                        fadeOut.invoke()
                    }
                }
            })
        }

        slideAnimator?.start()
    }
}
