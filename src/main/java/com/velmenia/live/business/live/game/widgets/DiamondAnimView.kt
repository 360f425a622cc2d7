/*
 * Plays a burst of diamond images that fly outward from the centre of this FrameLayout while
 * fading out. A fixed list of AnimParams gives each image its offset, delay and duration. The
 * image views are built from that list on first use and carry their AnimParams as their tag.
 * startAnimation cancels any running burst, resets every image and starts one ViewPropertyAnimator
 * per image, and detaching from the window cancels them.
 */
package com.velmenia.live.business.live.game.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import io.reactivex.disposables.Disposable

class DiamondAnimView : FrameLayout {

    /**
     * One params object is shared by every image: -2 (wrap content) for width and height, centred,
     * so each image starts from the middle.
     */
    private val childLP by lazy {
        LayoutParamsFactory.frameParams(-2, -2).apply {
            gravity = Gravity.CENTER
        }
    }

    /**
     * First access builds one image per entry in anims, in the same order, and adds it as a child,
     * so the children exist only after cancelAnimations or startAnimation first runs.
     */
    private val animViews by lazy {
        ArrayList<ImageView>().apply {
            anims.forEach {
                val animView = createAnimView(it)
                add(animView)
                addView(animView)
            }
        }
    }

    /**
     * Each offset gets 2 dp of extra magnitude before dp2px, so the first image moves 22 dp left
     * and 15 dp up, starting at 200 ms for 500 ms; the last starts at 700 ms, so the burst ends at
     * 1200 ms.
     */
    private val anims by lazy {
        listOf<AnimParams>(
            AnimParams(-(20 + 2).dp2px(), -(13 + 2).dp2px(), 200, 500),
            AnimParams((28 + 2).dp2px(), -(19 + 2).dp2px(), 250, 500),
            AnimParams(-(31 + 2).dp2px(), -(21 + 2).dp2px(), 300, 500),
            AnimParams(-(42 + 2).dp2px(), (18 + 2).dp2px(), 350, 500),
            AnimParams((8 + 2).dp2px(), -(48 + 2).dp2px(), 400, 500),
            AnimParams((8 + 2).dp2px(), (48 + 2).dp2px(), 450, 500),
            AnimParams(-(58 + 2).dp2px(), (16 + 2).dp2px(), 500, 500),
            AnimParams((5 + 2).dp2px(), (68 + 2).dp2px(), 700, 500)
        )
    }

    private var startDisposable: Disposable? = null
    private var endDisposable: Disposable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
    }

    fun cancelAnimations() {
        startDisposable?.dispose()
        endDisposable?.dispose()
        animViews.forEach {
            it.animate().cancel()
        }
    }

    fun startAnimation() {
        cancelAnimations()
        animViews.forEach {
            val params = it.tag as? AnimParams
            if (params != null) {
                // Resetting here makes a restart begin fully visible at the centre rather than
                // where a cancelled animation stopped.
                it.alpha = 1f
                it.translationX = 0f
                it.translationY = 0f
                it.animate()
                    .setStartDelay(params.startDelay.toLong())
                    .setDuration(params.duration.toLong())
                    .translationX(params.translationX.toFloat())
                    .translationY(params.translationY.toFloat())
                    .alpha(0f)
                    .apply {
                        interpolator = Injection.accelerateDecelerateInterpolator
                    }
                    .start()
            }
        }
    }

    private fun createAnimView(anim: AnimParams): ImageView {
        return ImageView(context).apply {
            tag = anim
            layoutParams = childLP
            setImageResource(R.mipmap.crazy_car_diamond)
        }
    }

    class AnimParams(
        val translationX: Int,
        val translationY: Int,
        val startDelay: Int,
        val duration: Int
    )
}
