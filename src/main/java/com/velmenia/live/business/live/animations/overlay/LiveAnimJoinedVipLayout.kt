/*
 * Shows a timed entrance banner for a user joining a room. The view inflates its own layout, and
 * display() fills in the background, avatar, avatar frame and name text, fades the container in,
 * optionally plays a Lottie animation, then fades out and calls the caller's callback. The
 * displaying flag, both animators and the timer handle are shared by display and reset. Reset runs
 * before each display and again when the view is detached from the window.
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
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.DebugLogger
import io.reactivex.disposables.Disposable
import app.live.ImageUtils
import io.reactivex.Observable
import app.live.ResourceUrlProvider
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.airbnb.lottie.LottieAnimationView
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.JoinRoomBean
import java.util.concurrent.TimeUnit

class LiveAnimJoinedVipLayout @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_anim_joined_vip, this)
    }

    /**
     * Set at the start of display and cleared only when the fade-out animator ends, so only one
     * banner runs at a time.
     */
    private var displaying = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }

    /**
     * Hides the container, blanks the avatar, background, text and "coming" label, and stops both
     * animators and the pending timer, so nothing from a previous entry leaks into the next one.
     */
    fun reset() {
        findViewById<ConstraintLayout>(R.id.container).alpha = 0f
        findViewById<RoundedImageView>(R.id.avatar).setImageResource(R.color.transparent)
        findViewById<ImageView>(R.id.backgroundView).setImageResource(R.color.transparent)
        findViewById<TextView>(R.id.info).text = ""
        findViewById<TextView>(R.id.coming).visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.animView).clearAnimation()
        fadeInAnimator?.cancel()
        fadeOutAnimator?.cancel()
        disposable?.dispose()
    }

    private var fadeInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null

    /**
     * Handle to the 10-second fallback timer. It is disposed when the Lottie end listener wins,
     * when a new timer replaces it, or in reset.
     */
    private var disposable : Disposable? = null

    @SuppressLint("SetTextI18n")
    fun display(data : JoinRoomBean.MountsDtoBean, completedCallback : () -> Unit){
        // A call made while a banner is still showing returns at once, and its completedCallback
        // is never invoked.
        if(displaying) return else displaying = true
        logger.info("display $data")
        reset()
        findViewById<ImageView>(R.id.backgroundView).loadImage(data.backgroundUrl)
        // Requests the avatar image at 40dp and its frame at 54dp.
        findViewById<RoundedImageView>(R.id.avatar).loadImage(ImageUtils.buildImageUrl(data.headImg, dp2px(40)))
        findViewById<ImageView>(R.id.avatarBorder).loadImage(ImageUtils.buildImageUrl(data.headframeUrl, dp2px(54)))
        findViewById<TextView>(R.id.info).text = data.nickName + findViewById<TextView>(R.id.info).context.resources.getString(R.string.coming)
        val url = data.mountsId
        var animated = false
        // An empty URL from the provider means this mount has no animation, so the banner fades
        // out as soon as the fade-in ends.
        val animUrl = ResourceUrlProvider.showResourceUrl(url)
        if(animUrl.isNotEmpty()){
            animated = true
            findViewById<LottieAnimationView>(R.id.animView).setFailureListener(Injection.silentlyLottieFailureListener)
            findViewById<LottieAnimationView>(R.id.animView).setAnimationFromUrl(animUrl)
        }
        // Fades the container alpha from 1 to 0 over 200 ms. On the fade-out's end it clears
        // displaying before calling completedCallback, so the callback can start the next display.
        val fadeOut = {
            fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                duration = 200L
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener {
                    findViewById<ConstraintLayout>(R.id.container).alpha = it.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator?) {
                        logger.info("$this display completedCallback $data")
                        displaying = false
                        completedCallback()
                    }
                })
            }
            fadeOutAnimator?.start()
        }
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = Injection.accelerateDecelerateInterpolator
            // Each frame also makes "coming" visible again, since reset set it to INVISIBLE.
            addUpdateListener {
                findViewById<ConstraintLayout>(R.id.container).alpha = it.animatedValue as Float
                findViewById<TextView>(R.id.coming).visibility = View.VISIBLE
            }
            addListener(object : AnimatorListenerAdapter(){
                // Ensures the fade-out runs only once, whether the animation or the timeout ends first
                var finished = false
                // Once the 300 ms fade-in ends, an animated banner plays Lottie and arms the
                // timer. Both of these paths reach fadeOut through the shared finished flag.
                override fun onAnimationEnd(animation: Animator?) {
                    if(animated){
                        // Drops listeners added by earlier displays, so their stale closures
                        // cannot start a fade-out for this banner.
                        findViewById<LottieAnimationView>(R.id.animView).removeAllAnimatorListeners()
                        findViewById<LottieAnimationView>(R.id.animView).addAnimatorListener(object : AnimatorListenerAdapter(){
                            override fun onAnimationEnd(animation: Animator?) {
                                if(!finished){
                                    finished = true
                                    disposable?.dispose()
                                    fadeOut()
                                }
                            }
                        })
                        findViewById<LottieAnimationView>(R.id.animView).playAnimation()
                        // Any earlier timer is disposed before the new one is stored, so at most
                        // one fallback is pending.
                        disposable?.dispose()
                        // Fade out after 10 seconds even if the animation never reports its end
                        disposable = Observable.timer(10, TimeUnit.SECONDS).subscribeOnIO().observeOnMain().doOnNext {
                            if(!finished){
                                finished = true
                                fadeOut()
                            }
                        }.subscribe()
                    }else{
                        fadeOut()
                    }
                }
            })
        }
        fadeInAnimator?.start()
    }
}
