/*
 * Draws a yellow pill behind a centered label and a cancel icon, and morphs the pill into a
 * circle. `expand` animates the drawn width from the view's width down to its height while fading
 * the label out and the icon in. `collapse` runs the same animation in reverse. `showImmediately`
 * jumps straight to the circle, and if the view has not been measured yet it waits for
 * `onSizeChanged`. The methods share `bounds`, `centerX` and `showing`, and every animation
 * restarts from the full view size rather than from the current width.
 */
package com.velmenia.live.business.live.video.pk.random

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
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.parseColor

class LivePKRandomButton(context: Context, set: AttributeSet? = null) : FrameLayout(context, set) {

    /**
     * Each lazy holder is paired with a delegate below it, so the object is built on first use.
     * The init block builds the two child views at once.
     */
    private val paintHolder = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = "#FDB70B".parseColor()
            it.style = Paint.Style.FILL
        }
    }

    private val paint by paintHolder

    private val dInterpolatorHolder = lazy { DecelerateInterpolator() }

    private val dInterpolator by dInterpolatorHolder

    private val randomTextHolder = lazy {
        TextView(context)
                .also {
                    it.layoutParams = LayoutParamsFactory.frameParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                            .also {
                                it.gravity = Gravity.CENTER
                            }
                    it.text = getResString(R.string.begin_to_match)
                    it.setTextColor(Color.WHITE)
                }
    }

    private val randomText by randomTextHolder

    private val randomCancelHolder = lazy {
        ImageView(context)
                .also {
                    it.layoutParams = LayoutParamsFactory.frameParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                            .also {
                                it.gravity = Gravity.CENTER
                            }
                    it.setImageResource(R.mipmap.live_pk_random_close)
                    it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    it.alpha = 0f
                }
    }

    private val randomCancel by randomCancelHolder

    /**
     * The rectangle drawn by `onDraw`, always kept centered on `centerX`.
     */
    private val bounds = RectF()

    private var centerX = 0

    private var cornerRadius = 0f

    private var sizeReady = false

    /**
     * Records a `showImmediately` call made before the first measurement so that `onSizeChanged`
     * can replay it.
     */
    private var pendingShow = false

    /**
     * Keeps repeated `expand` or `collapse` calls from restarting an animation that is already
     * heading to the same state.
     */
    private var showing = false

    /**
     * Set by `animatorListener`, so it reads true only while a `ValueAnimator` is running.
     */
    var animating = false

    private var animator: ValueAnimator? = null

    private val animatorListener = object : AnimatorListenerAdapter() {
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

    constructor(context: Context) : this(context, null)

    init {
        addView(randomText)
        addView(randomCancel)
        // A `FrameLayout` skips `onDraw` by default; without this line the pill would not be
        // drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // `View.draw` calls `onDraw` before it draws the children, so the label and icon appear on
        // top of the pill.
        canvas?.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)

        // Example: a 200×60 view gives `centerX` 100 and a corner radius of 30, which yields a
        // full pill.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        centerX = width / 2
        cornerRadius = height / 2.0f
        sizeReady = true

        if (pendingShow) {
            pendingShow = false
            showImmediately()
        }
    }

    fun expand() {
        if (showing) {
            return
        }

        showing = true

        // A running animator is cancelled so that two animators cannot both write to `bounds`.
        animator?.cancel()
        // Example: with width 200 and height 60, values run from 200 to 60 and end at bounds
        // 70..130, a 60-pixel circle.
        animator = ValueAnimator.ofInt(width, height)
                .also {
                    it.duration = 250
                    it.interpolator = dInterpolator
                    it.addUpdateListener {
                        (it.animatedValue as Int)
                                .also {
                                    updateRevealWidth(it)
                                }

                        // The label fades over the first half and the icon over the second.
                        // Example: fraction 0.25 gives label alpha 0.5, and fraction 0.75 gives
                        // icon alpha 0.5.
                        it.animatedFraction.also {
                            if (it > 0.5f) {
                                randomText.alpha = 0f
                            } else {
                                randomText.alpha = (0.5f - it) * 2
                            }

                            if (it > 0.5f) {
                                randomCancel.alpha = (it - 0.5f) * 2
                            } else {
                                randomCancel.alpha = 0f
                            }
                        }
                    }

                    it.addListener(animatorListener)
                }.also {
                    animator = it
                }

        animator?.start()
    }

    fun collapse() {
        if (!showing) {
            return
        }

        showing = false

        animator?.cancel()
        // Values run from height back to width, so the pill widens from the circle to full width.
        animator = ValueAnimator.ofInt(height, width)
                .also {
                    it.duration = 250
                    it.interpolator = dInterpolator
                    it.addUpdateListener {
                        (it.animatedValue as Int)
                                .also {
                                    updateRevealWidth(it)
                                }

                        // The mirror of `expand`: the icon fades out first, then the label fades
                        // in.
                        it.animatedFraction.also {
                            if (it > 0.5f) {
                                randomCancel.alpha = 0f
                            } else {
                                randomCancel.alpha = (0.5f - it) * 2
                            }

                            if (it > 0.5f) {
                                randomText.alpha = (it - 0.5f) * 2
                            } else {
                                randomText.alpha = 0f
                            }
                        }
                    }

                    it.addListener(animatorListener)
                }.also {
                    animator = it
                }

        animator?.start()
    }

    fun showImmediately() {
        if (!sizeReady) {
            pendingShow = true
            return
        }

        showing = true

        // A width equal to the height makes the rectangle a circle, matching the end of `expand`.
        updateRevealWidth(height)
        randomText.alpha = 0f
        randomCancel.alpha = 1f
    }

    private fun updateRevealWidth(width: Int) {
        // Integer halving rounds down. Example: a width of 61 gives a half-width of 30, so the
        // drawn rectangle is 60 pixels wide.
        val halfWidth = width / 2
        bounds.set(centerX - halfWidth.toFloat(), 0f, centerX + halfWidth.toFloat(), height.toFloat())
        invalidate()
    }

}
