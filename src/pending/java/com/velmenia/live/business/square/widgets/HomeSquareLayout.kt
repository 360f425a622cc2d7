/*
 * Builds a ConstraintLayout that shows twelve round avatar views, each at a preset offset and
 * size, and animates them when user data arrives. showAvatars is the entry point: the first call
 * fills the views and runs the expand animation, and each later call first collapses the avatars,
 * then refills them and expands again. The showing flag is set during a swap and cleared when
 * expand ends or is cancelled, and while it is set, avatar and refresh clicks are ignored.
 * Detaching removes avatar click handlers and cancels the animators, and attaching puts the
 * handlers back.
 */
package com.velmenia.live.business.square.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.toColor
import com.velmenia.live.core.utils.dp2px as toPx
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.onClick
import com.velmenia.live.core.widgets.LifecycleLottieAnimationView
import com.velmenia.live.data.been.square.SquareUserB
import app.live.AvatarPlacement
import app.live.ImageUtils
import app.live.LayoutParamsFactory

class HomeSquareLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ConstraintLayout(context, attributeSet) {

    /**
     * Per-view tag key for the SquareUserB shown by an avatar; the click handlers read it, and set
     * writes it.
     */
    private val dataKey: Int = R.id.home_square_layout_data
    /**
     * Per-view tag key for the AvatarPlacement, written once in createAvatarView and read by set
     * and both animations.
     */
    private val tagKey: Int = R.id.home_square_layout_tag

    /**
     * Kept in the same order as createAvatarLayouts, so item i of the data list always lands on
     * placement i.
     */
    private val avatarViews: List<RoundedImageView>

    private var listener: ClickListener? = null
    // true while avatars are being swapped; clicks are ignored meanwhile
    private var showing: Boolean = false
    /**
     * Only the first showAvatars call skips the close animation, because nothing has been shown
     * yet.
     */
    private var initialized: Boolean = false

    private var expandAnimator: ValueAnimator? = null
    private var closeAnimator: ValueAnimator? = null
    private val logger: DebugLogger by lazy {
        DebugLogger(this::class.java.simpleName)
    }
    private val adInterpolator: AccelerateDecelerateInterpolator by lazy {
        AccelerateDecelerateInterpolator()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_square, this)

        val views: MutableList<RoundedImageView> = mutableListOf()

        // One view is created for each placement; its click forwards only views that already carry
        // data.
        for (item in createAvatarLayouts(context)) {
            views += createAvatarView(context, item).onClick {
                val data: SquareUserB? = it.getTag(dataKey) as? SquareUserB

                if (data != null && !showing) {
                    listener?.onAvatarClick(data)
                }
            }.also {
                findViewById<ConstraintLayout>(R.id.avatarContainer).addView(it)
            }
        }
        // Fixed after init; set and the animations walk this list but never add or remove views.
        avatarViews = views.toList()

        findViewById<LifecycleLottieAnimationView>(R.id.refreshView).onClick {
            if (!showing) {
                listener?.onRefresh()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Restores the avatar click handlers dropped by onDetachedFromWindow.
        avatarViews.forEach { view ->
            view.onClick {
                val data: SquareUserB? = it.getTag(dataKey) as? SquareUserB

                if (data != null && !showing) {
                    listener?.onAvatarClick(data)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        avatarViews.forEach { it.setOnClickListener(null) }
        reset()
    }

    fun setListener(listener: ClickListener?) {
        this.listener = listener
    }

    /**
     * Item i goes to view i. Views past the end of items are hidden, and items past the view count
     * are ignored. For example, 5 items make views 0 to 4 visible and views 5 to 11 GONE.
     */
    private fun set(items: List<SquareUserB>) {
        logger.v("set $items")

        avatarViews.forEachIndexed { index, view ->
            when {
                index >= items.size -> {
                    view.visibility = View.GONE
                }

                else -> {
                    val placement: AvatarPlacement? = view.getTag(tagKey) as? AvatarPlacement

                    // The 50dp fallback applies only to a view without a placement tag.
                    val size: Int = placement?.size ?: 50.toPx()

                    view.visibility = View.VISIBLE
                    view.setTag(dataKey, items[index])
                    view.loadImage(ImageUtils.buildImageUrl(items[index].profilePicture, size.toPx()))
                }
            }
        }
    }

    /**
     * Cancelling expandAnimator fires its cancel callback, which also clears showing; the explicit
     * assignment covers the case where no expand was running.
     */
    private fun reset() {
        closeAnimator?.cancel()
        expandAnimator?.cancel()
        showing = false
    }

    /**
     * Animates from 0 to 1 over 300ms and moves each avatar from the centre out to its placement
     * offset. At a value of 0.5, an avatar with x = -90dp is at -45dp, at 0.65 scale and 0.5
     * alpha. At 0 it sits unshifted at 30% size and fully transparent.
     */
    private fun expand() {
        expandAnimator?.cancel()
        expandAnimator = ValueAnimator.ofFloat(0f, 1f).also { anim ->

            anim.interpolator = adInterpolator
            anim.duration = 300L

            anim.addUpdateListener {
                val scale: Float = it.animatedValue as Float

                logger.v("animExpand $scale")

                for (view in avatarViews) {
                    // Views without a placement tag are left unchanged.
                    val placement: AvatarPlacement = view.getTag(tagKey) as? AvatarPlacement ?: continue
                    view.translationX = placement.x * scale
                    view.translationY = placement.y * scale
                    view.scaleX = 0.3f + 0.7f * scale
                    view.scaleY = 0.3f + 0.7f * scale
                    view.alpha = scale
                }
            }

            // Clicks are enabled again whether the expansion completes or is cancelled by a later
            // reset.
            anim.addListener(
                object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator?) {
                        showing = false
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        showing = false
                    }
                }
            )
        }

        expandAnimator?.start()
    }

    /**
     * reset stops any animation already in progress, so a call during a swap starts over. showing
     * stays true until the expand that follows finishes.
     */
    fun showAvatars(data: List<SquareUserB>) {
        reset()
        showing = true

        if (!initialized) {
            initialized = true
            set(data)
            expand()
        }
        else {
            // Runs the expand animation in reverse, from 1 to 0, and draws the avatars back to the
            // centre, transparent and at 30% size.
            closeAnimator = ValueAnimator.ofFloat(1f, 0f).also {
                it.interpolator = adInterpolator
                it.duration = 300L

                it.addUpdateListener { animation ->
                    val scale = animation.animatedValue as Float

                    logger.v("animClose $scale")

                    for (v in avatarViews) {
                        val vh: AvatarPlacement = v.getTag(tagKey) as? AvatarPlacement ?: continue

                        v.translationX = vh.x * scale
                        v.translationY = vh.y * scale
                        v.scaleX = 0.3f + 0.7f * scale
                        v.scaleY = 0.3f + 0.7f * scale
                        v.alpha = scale
                    }
                }

                // New data is loaded only once the avatars are collapsed and invisible, so the
                // image swap is not visible before expand brings them out again.
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        set(data)
                        expand()
                    }
                })
            }

            closeAnimator?.start()
        }
    }

    /**
     * Creates a square, oval image view sized to placement.size with a 2dp border. The placement
     * stored under tagKey is the only source of its offset and image size later on.
     */
    private fun createAvatarView(context: Context, placement: AvatarPlacement): RoundedImageView {
        return RoundedImageView(context).apply {
            setTag(tagKey, placement)

            layoutParams = LayoutParamsFactory.create(placement.size, placement.size).apply {
                h = 0
                u = 0
                x = 0
                m = 0
            }
            setBorderColor("#ff35495c".toColor())
            setBorderWidth(2.dp2px().toFloat())
            isOval = true
        }
    }

    /**
     * Offsets are translations from the view's resting position, and sizes are the view's width
     * and height. All values are in dp and converted with dp2px. Negative x moves left and
     * negative y moves up.
     */
    private fun createAvatarLayouts(context: Context): List<AvatarPlacement> {
        return listOf(
            AvatarPlacement(
                x = (-90).dp2px(),
                y = (-106).dp2px(),
                size = 58.dp2px()
            ),
            AvatarPlacement(
                x = (-13).dp2px(),
                y = (-93).dp2px(),
                size = 30.dp2px()
            ),
            AvatarPlacement(
                x = (33).dp2px(),
                y = (-128).dp2px(),
                size = 38.dp2px()
            ),
            AvatarPlacement(
                x = 107.dp2px(),
                y = (-85).dp2px(),
                size = 70.dp2px()
            ),
            AvatarPlacement(
                x = (-127).dp2px(),
                y = (-14).dp2px(),
                size = 33.dp2px()
            ),
            AvatarPlacement(
                x = (-76).dp2px(),
                y = (-32).dp2px(),
                size = 28.dp2px()
            ),
            AvatarPlacement(
                x = 93.dp2px(),
                y = (-12).dp2px(),
                size = 37.dp2px()
            ),
            AvatarPlacement(
                x = (-104).dp2px(),
                y = 70.dp2px(),
                size = 56.dp2px()
            ),
            AvatarPlacement(
                x = (-76).dp2px(),
                y = 128.dp2px(),
                size = 23.dp2px()
            ),
            AvatarPlacement(
                x = (-24).dp2px(),
                y = 89.dp2px(),
                size = 37.dp2px()
            ),
            AvatarPlacement(
                x = 61.dp2px(),
                y = 113.dp2px(),
                size = 50.dp2px()
            ),
            AvatarPlacement(
                x = 117.dp2px(),
                y = 56.dp2px(),
                size = 64.dp2px()
            )
        )
    }

    /**
     * Receives avatar taps with the tapped item's data and refresh taps. Neither is called while
     * showing is true.
     */
    interface ClickListener {
        fun onAvatarClick(data: SquareUserB)
        fun onRefresh()
    }
}
