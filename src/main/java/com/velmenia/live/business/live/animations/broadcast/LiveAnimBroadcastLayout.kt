/*
 * Shows one broadcast banner at a time. display() fills the inflated views from the message and
 * has SchemeLinkUtils render the content off the main thread. It then runs a 300 ms slide-in from
 * the right, which chains into a 300 ms fade-out that starts 10 s later. The displaying flag makes
 * other display() calls return at once until the fade-out ends and completedCallback fires.
 * setPlayInfo stores the values that a tap passes to handleJump.
 */
package com.velmenia.live.business.live.animations.broadcast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.findFragmentActivity
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.im.IMWholeChannelMessageDto
import com.velmenia.live.data.been.live.play.handleLocalPlayType
import kotlinx.android.synthetic.main.layout_live_animation_broadcast.view.*

class LiveAnimBroadcastLayout @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null
) : ConstraintLayout(context, set) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    // True from the start of display() until the fade-out's end listener runs; it is the only
    // guard against overlapping banners.
    private var displaying = false
    // roomId, playType and sourceType stay -1 until setPlayInfo is called, and handleJump passes
    // them on as they are.
    private var roomId = -1
    private var playType = -1
    private var sourceType = -1
    // The animators are kept in fields so that clearViews can cancel them.
    private var slideInAnimator: ValueAnimator? = null
    private var fadeOutAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_animation_broadcast, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling here stops the update listeners from moving the container once the view is
        // off screen.
        clearViews()
    }

    // Clears the previous message's images, text and click target, so stale content does not show
    // while the new images load.
    private fun clearViews() {
        container.setOnClickListener(null)
        backgroundView.setImageResource(R.color.transparent)
        icon.setImageResource(R.color.transparent)
        iconBg.setImageResource(R.color.transparent)
        info.text = ""
        slideInAnimator?.cancel()
        fadeOutAnimator?.cancel()
    }

    @SuppressLint("SetTextI18n")
    fun display(data: IMWholeChannelMessageDto,
                completedCallback: () -> Unit) {
        // A message that arrives during a banner is dropped, not queued; completedCallback is the
        // point where another one can be shown.
        if (displaying) {
            return
        }
        displaying = true
        logger.v("display $data")

        clearViews()

        // The previous fade-out ended with alpha at 0, so it must be restored before the slide-in.
        container.alpha = 1f

        // Images are requested at display size: a 327×34 dp background, a 36 dp circle-cropped
        // icon and a 45 dp icon frame.
        backgroundView.loadImage(ImageUtils.buildImageUrl(data.backgroundUrl, dp2px(327), dp2px(34)))
        icon.loadImage(ImageUtils.buildImageUrl(data.iconUrl, dp2px(36)),
            transform = Injection.circleCrop)
        iconBg.loadImage(ImageUtils.buildImageUrl(data.iconBgUrl, dp2px(45)))

        // The text is set whenever rendering finishes, so the banner can already be moving while
        // info is still empty.
        SchemeLinkUtils.asyncRegexMessageMultiLines(data.content) {
            info.text = it
        }

        container.setThrottleClickListener {
            handleJump(data)
        }

        // Goes from 0 to -1 after a 10000 ms delay. translationX ends at -screenWidth, so the
        // banner leaves to the left, and alpha falls from 1 to 0 with the animated fraction.
        val fadeOut = {
            fadeOutAnimator = ValueAnimator.ofFloat(0f, -1f).apply {
                duration = 300
                startDelay = 10000
                interpolator = Injection.accelerateDecelerateInterpolator
                addUpdateListener { animator ->
                    val progress = animator.animatedValue as Float
                    container.translationX = Injection.screenWidth * progress
                    container.alpha = 1 - animator.animatedFraction
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        logger.v("$this display completedCallback $data")
                        // The flag is cleared before the callback, so the callback can call
                        // display() again at once.
                        displaying = false
                        completedCallback()
                    }
                })
            }
            fadeOutAnimator?.start()
        }

        // The value goes from 1 to 0, so the banner enters from screenWidth to the right and
        // settles at translationX 0, then chains into the fade-out.
        slideInAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener { animator ->
                val progress = animator.animatedValue as Float
                container.translationX = Injection.screenWidth * progress
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    fadeOut()
                }
            })
        }

        slideInAnimator?.start()
    }

    private fun handleJump(data: IMWholeChannelMessageDto) {
        // Uses whatever setPlayInfo last stored, together with the message's own jumpType and
        // jumpUrl.
        handleLocalPlayType(findFragmentActivity(), playType, roomId, sourceType, data.jumpType, data.jumpUrl)
    }

    fun setPlayInfo(playType: Int,
                    roomId: Int,
                    sourceType: Int) {
        this.playType = playType
        this.roomId = roomId
        this.sourceType = sourceType
    }
}
