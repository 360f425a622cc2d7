/*
 * A floating menu button that fans out two action icons, audio and video, driven by one animator.
 * A tap on the menu view calls toggle, which runs a 0-to-1 or 1-to-0 animation. Its update
 * listener moves, rotates and fades the child views, and its end listener flips expanded and
 * enables the two icons. The animating and expanded flags are shared by the click handlers and the
 * animator callbacks, and they gate further toggles and icon clicks.
 */
package com.velmenia.live.business.home.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.dp2px

class FloatMenuLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Distance each action icon travels when fully expanded; at value 0.5 each icon has moved half
     * of it.
     */
    private val transY by lazy { dp2px(60) }

    /**
     * Read once, at the first animation frame, and then cached, so a later change of layout
     * direction is not picked up.
     */
    private val isRtlLayout by lazy { layoutDirection == LAYOUT_DIRECTION_RTL }

    private val adInterpolator by lazy { AccelerateDecelerateInterpolator() }

    /**
     * True from onAnimationStart until the animation ends or is cancelled; toggle ignores taps
     * while it is set.
     */
    private var animating = false

    /**
     * Changed only in onAnimationEnd, so it holds the state the last finished animation reached.
     */
    private var expanded = false

    private var animator: ValueAnimator? = null

    var listener: MenuListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_menu, this)
        val menumage = findViewById<ImageView>(R.id.menu)
        menumage.setThrottleClickListener { toggle() }

        val mic = findViewById<ImageView>(R.id.menuLiveAudio)
        mic.setThrottleClickListener {
            // A click counts only once the expand animation has finished, on top of the icon being
            // enabled.
            if (expanded)
                listener?.onAudioClick()
        }
        val vid = findViewById<ImageView>(R.id.menuLiveVideo)
        vid.setThrottleClickListener {
            if (expanded)
                listener?.onVideoClick()
        }
        // Both icons start disabled to match the collapsed start state; onAnimationEnd enables
        // them after the first expand.
        mic.isEnabled = false
        vid.isEnabled = false

    }

    private fun cancelAnimation() {
        animator?.cancel()
    }

    fun toggle() {
        if (animating) return
        animateToggle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // end jumps the running animation to its final value and runs onAnimationEnd, so the flags
        // and icon state settle on the target before the view leaves the window.
        animator?.end()
    }

    private fun animateToggle() {
        cancelAnimation()
        // Captured here so the end callback sets the opposite of the state at launch, not whatever
        // expanded holds by then.
        val wasExpanded = expanded
        val animator =
            ValueAnimator.ofFloat(if (wasExpanded) 1f else 0f, if (wasExpanded) 0f else 1f).apply {
                interpolator = adInterpolator
                duration = 200
                addUpdateListener {
                    val value = it.animatedValue as Float
                    findViewById<ImageView>(R.id.menuLiveVideo).translationX =
                        -(transY * value) * if (isRtlLayout) -1 else 1
                    findViewById<ImageView>(R.id.menuLiveAudio).translationY = -(transY * value)
                    findViewById<ImageView>(R.id.menu).rotation = 45 * value
                    findViewById<ImageView>(R.id.stateNormal).alpha = 1 - value
                    findViewById<ImageView>(R.id.menuLiveVideo).alpha = value
                    findViewById<ImageView>(R.id.menuLiveAudio).alpha = value
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        animating = false
                        expanded = !wasExpanded
                        findViewById<ImageView>(R.id.menuLiveAudio).isEnabled = !wasExpanded
                        findViewById<ImageView>(R.id.menuLiveVideo).isEnabled = !wasExpanded
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        animating = false
                        findViewById<ImageView>(R.id.menuLiveAudio).isEnabled = !wasExpanded
                        findViewById<ImageView>(R.id.menuLiveVideo).isEnabled = !wasExpanded
                    }
                })
            }
        this.animator = animator
        this.animator?.start()
    }

    interface MenuListener {
        fun onAudioClick()

        fun onVideoClick()
    }
}
