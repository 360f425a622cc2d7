/*
 * Shows a one-shot in-app banner at the top of an activity to announce a live stream. bindInfo
 * fills in the avatar and tip text, installs the click handler that opens the live room, and adds
 * the view to the activity's decor view. From there, slideIn moves the banner down from its
 * starting offset, the end of the slide starts fadeOut, and the end of the fade removes the view.
 * The two animator fields hold the running animations, so each step can cancel its earlier run and
 * detaching can stop both.
 */
package com.velmenia.live.push

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import app.live.ImageUtils
import app.live.LayoutParamsFactory
import app.live.PushLiveInfo
import app.live.PushNotificationHelper

open class LiveNotificationView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var fadeAnimator: ValueAnimator? = null
    private var slideAnimator: ValueAnimator? = null

    /**
     * This negative offset, converted from -40 by ImageUtils.dimenToPx, keeps the banner above its
     * final position until slideIn animates translationY to 0.
     */
    private val defaultOffsetY by lazy {
        ImageUtils.dimenToPx(-40).toFloat()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_push_live, this)

        layoutParams = LayoutParamsFactory
            .frameParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            .apply {
                gravity = Gravity.TOP
            }
        translationY = defaultOffsetY
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        slideAnimator?.cancel()

        fadeAnimator?.cancel()
    }

    private fun fadeOut() {
        fadeAnimator?.cancel()

        val animator = ValueAnimator.ofFloat(1f, 0f)
        // The banner stays fully visible for 3 s after it slides in, then fades out over 0.8 s.
        animator.startDelay = 3_000
        animator.duration = 800
        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            this@LiveNotificationView.alpha = alpha
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                removeFromParent()
            }
        })

        this.fadeAnimator = animator
        animator.start()
    }

    private var shown = false

    fun bindInfo(context: Activity, info: PushLiveInfo) {
        // A view binds only once and ignores later calls, so a new banner needs a new instance.
        if (shown) {
            return
        }
        shown = true

        val cover = findViewById<ImageView>(R.id.cover)
        cover.loadImage(
            ImageUtils.buildImageUrl(info.streamerAvatar, ImageUtils.dimenToPx(45)),
            R.drawable.shape_oval_e8e8e8, R.drawable.shape_oval_e8e8e8,
            Injection.circleCrop
        )

        val content = SpannableString(info.tip)
        val name = info.streamerNickname
        if (!name.isNullOrEmpty()) {
            val theTip = info.tip
            // Only the first occurrence of the nickname is colored. For example, the tip "Star7 is
            // live" with the nickname "Star7" gives a span from 0 to 5. A missing name or no match
            // leaves the text plain.
            val startIndex = if (theTip != null) {
                theTip.indexOf(name)
            } else {
                -1
            }
            if (startIndex >= 0) {
                val colorSpan = ForegroundColorSpan(0xfffa8924.toInt())
                content.setSpan(colorSpan, startIndex, startIndex + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val tvContent = findViewById<TextView>(R.id.content)
        tvContent.text = content

        setThrottleClickListener {
            openLive(context, info)
        }

        attachTo(context)
    }

    private fun openLive(activity: Activity, info: PushLiveInfo) {
        PushNotificationHelper.openLiveRoom(activity, info)
    }

    private fun attachTo(activity: Activity) {
        val decorView = activity.window.decorView
        // If the decor view is not a ViewGroup, the banner is never shown, even though shown is
        // already true.
        if (decorView is ViewGroup) {
            decorView.addView(this)
            slideIn()
        }
    }

    private fun slideIn() {
        slideAnimator?.cancel()

        val animator = ValueAnimator.ofFloat(defaultOffsetY, 0f)
        // The decelerating interpolation makes the slide fast at first and lets it settle gently
        // at 0.
        animator.interpolator = DecelerateInterpolator(2f)
        animator.duration = 800
        animator.addUpdateListener { animation ->
            val translationY = animation.animatedValue as Float
            this@LiveNotificationView.translationY = translationY
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                fadeOut()
            }
        })

        this.slideAnimator = animator
        animator.start()
    }

    private fun removeFromParent() {
        val viewGroup = parent
        // Does nothing when the view is already detached.
        if (viewGroup is ViewGroup) {
            viewGroup.removeView(this)
        }
    }

}
