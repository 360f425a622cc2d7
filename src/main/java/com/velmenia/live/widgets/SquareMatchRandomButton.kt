/*
 * Draws a pill-shaped button that can shrink into a circle and back, cross-fading a centred match
 * label with a cancel icon. onSizeChanged records the size and resets the drawn rounded rectangle
 * to the full view, and onDraw paints that rectangle behind the children. startAnimation and
 * stopAnimation animate the rectangle's width about the horizontal centre while the two children
 * trade alpha, and the animating flag follows that animator. showRandomState jumps straight to the
 * circle, waiting until the first size is known.
 */
package com.velmenia.live.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.parseColor

class SquareMatchRandomButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = parseColor("#32CEFE")
            style = Paint.Style.FILL
        }
    }

    private val dInterpolator by lazy { DecelerateInterpolator() }

    /**
     * Though lazy, both children are created during construction, because init passes them to
     * addView.
     */
    private val randomText: TextView by lazy {
        TextView(context).apply {
            layoutParams = LayoutParamsFactory.frameParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            text = getResString(R.string.begin_to_match)
            setTextColor(Color.WHITE)
        }
    }
    private val randomCancel: ImageView by lazy {
        ImageView(context).apply {
            layoutParams = LayoutParamsFactory.frameParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(R.mipmap.live_pk_random_close)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            alpha = 0f
        }
    }

    // set when showRandomState is requested before the view has a size
    private var pendingShow: Boolean = false

    private val bounds = RectF()

    /**
     * Kept in step with the current animator through mAnimatorListener, so callers can read
     * whether a transition is running.
     */
    var animating = false

    /**
     * When animateTo cancels a running animator, its cancel and end callbacks clear the flag
     * before the new animator's start sets it again.
     */
    private val mAnimatorListener = object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator?) {
            animating = false
        }

        override fun onAnimationEnd(animation: Animator?) {
            animating = false
        }

        override fun onAnimationStart(animation: Animator?) {
            animating = true
        }
    }

    fun showRandomState() {
        // height is 0 until layout, so the circle would have no size yet, and the request is
        // replayed from onSizeChanged.
        if (!sized) {
            pendingShow = true
            return
        }
        animateBounds(newBoundWidth = height)
        // The alphas are set directly without an animator, so animating is left unchanged.
        randomText.alpha = 0f
        randomCancel.alpha = 1f
    }

    private var sized = false

    init {
        addView(randomText)
        addView(randomCancel)
        // FrameLayout skips onDraw by default, and without this call the pill would never be
        // painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    private var centerX = 0

    private var cornerRadius = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Any size change resets the shape to the full pill, dropping any earlier shrink, before a
        // pending showRandomState is replayed.
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        centerX = w / 2

        // A radius of half the height rounds the short ends into semicircles, and when the drawn
        // width equals the height the shape is a full circle.
        cornerRadius = h / 2f

        sized = true

        if (pendingShow) {
            pendingShow = false
            showRandomState()
        }
    }

    private var animator: ValueAnimator? = null

    /** A match runs: the pill shrinks to the circle and the cancel icon shows. */
    fun startAnimation() = animateTo(height, 1f)

    /** The match ended: back to the full pill with the match text. */
    fun stopAnimation() = animateTo(width, 0f)

    /**
     * Example: a 300×100 view animates its width from 300 to 100 on startAnimation, ending as a
     * circle from x 100 to 200.
     */
    private fun animateTo(boundWidth: Int, cancelAlpha: Float) {
        animator?.cancel()
        // Starting from the current alpha and width lets a reversal mid-transition continue
        // smoothly from where the previous animation stopped.
        val fromAlpha = randomCancel.alpha
        animator = ValueAnimator.ofInt(bounds.width().toInt(), boundWidth).apply {
            duration = 250
            interpolator = dInterpolator
            addUpdateListener {
                animateBounds(it.animatedValue as Int)
                randomCancel.alpha = fromAlpha + (cancelAlpha - fromAlpha) * it.animatedFraction
                // The label always shows the complement of the icon's alpha, so exactly one of
                // them is fully visible at either end.
                randomText.alpha = 1f - randomCancel.alpha
            }
            addListener(mAnimatorListener)
            start()
        }
    }

    fun animateBounds(newBoundWidth: Int) {
        // Integer halving means a width of 101 gives a half of 50, so the drawn shape is 100 wide,
        // centred on centerX.
        val half = newBoundWidth / 2
        bounds.set((centerX - half).toFloat(), 0f, (centerX + half).toFloat(), height.toFloat())
        invalidate()
    }
}
