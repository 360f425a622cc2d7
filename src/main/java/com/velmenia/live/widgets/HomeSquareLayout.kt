/*
 * Shows a fixed set of round avatar views inside a container from the inflated layout and binds a
 * list of users to them by position. The constructor builds one avatar per placement from
 * createSampleUsers, tags it with that placement and hooks its click. showAvatars then cancels any
 * running fade, binds data through set and fades every avatar in. The loading flag is shared by
 * the fade and every click handler, so refresh and user clicks reach the SquareListener only after
 * the fade has ended or been cancelled. Detaching clears the avatar clicks and stops the fade, and
 * attaching installs the clicks again.
 */
package com.velmenia.live.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import app.live.LayoutParamsFactory
import app.live.AvatarPlacement
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.square.SquareUserB
import kotlinx.android.synthetic.main.layout_home_square.view.*

class HomeSquareLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    // Two keys let one avatar carry two tags: its AvatarPlacement under tagKey and the bound
    // SquareUserB under dataKey, which the click handler reads.
    private val tagKey = R.id.home_square_layout_tag
    private val dataKey = R.id.home_square_layout_data

    // One view per placement, kept in placement order, so index i shows the i-th user passed to
    // set.
    private val avatarViews: List<RoundedImageView>

    private var loopAnimator: ValueAnimator? = null
    private var introAnimator: ValueAnimator? = null

    private val adInterpolator by lazy { AccelerateDecelerateInterpolator() }

    private var listener: SquareListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_square, this)

        // Each avatar is added to avatarContainer as soon as it is created, in placement order.
        avatarViews = createSampleUsers(context).map { valueHolder ->
            createAvatarView(context, valueHolder).apply {
                listenForUserClick(this)
                this@HomeSquareLayout.avatarContainer.addView(this)
            }
        }

        // Ignored while loading is true, that is, while the fade-in started by showAvatars is
        // still running.
        refreshView.setThrottleClickListener {
            if (!loading) {
                listener?.onRefreshClick()
            }
        }
    }

    fun setListener(listener: SquareListener?) {
        this.listener = listener
    }

    // An avatar with no SquareUserB under dataKey, such as one never bound by set, ignores the
    // click.
    private fun listenForUserClick(avatarView: View) {
        avatarView.setThrottleClickListener { view ->
            (view.getTag(dataKey) as? SquareUserB)?.let { userB ->
                if (!loading) {
                    listener?.onUserClick(userB)
                }
            }
        }
    }

    // The avatar click lambdas dropped on detach are installed again when the view comes back.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        avatarViews.forEach { listenForUserClick(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        avatarViews.forEach { imageView -> imageView.setOnClickListener(null) }
        // stopAnimations also clears loading, so a fade cut short by detaching does not leave
        // clicks blocked after the view returns.
        stopAnimations()
    }

    fun stopAnimations() {
        // Cancelling the fade also fires its end callback, so loading ends up false whether or not
        // a fade was running.
        introAnimator?.cancel()
        loopAnimator?.cancel()

        loading = false
    }

    private var loading = false

    /** Binds the users and fades the avatars in; clicks wait until the fade ends. */
    fun showAvatars(data: List<SquareUserB>) {
        stopAnimations()
        set(data)
        // Set before start so that clicks arriving during the 300 ms fade are dropped, and the end
        // listener clears it. An empty list still runs the fade, over views that are all hidden.
        loading = true
        introAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = adInterpolator
            duration = 300L
            // Every avatar, visible or hidden, takes the same animated alpha as it goes from 0 to
            // 1.
            addUpdateListener { a -> avatarViews.forEach { it.alpha = a.animatedValue as Float } }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator?) {
                    loading = false
                }
            })
            start()
        }
    }

    private fun set(list: List<SquareUserB>) {
        logger.info("set $list")
        // Example: with 5 users, avatars 0 to 4 are shown and bound and the other 7 go GONE, while
        // an empty list hides all 12. Hidden avatars keep their old dataKey tag, but being GONE
        // they receive no clicks.
        avatarViews.forEachIndexed { index, view ->
            // avatars beyond the list size are hidden
            if (index >= list.size) {
                view.visibility = View.GONE
            } else {
                val holder = view.getTag(tagKey) as? AvatarPlacement
                // A view without an AvatarPlacement tag falls back to 50.
                val size = holder?.size ?: dp2px(50)

                view.visibility = View.VISIBLE

                // The click handler reads this tag, so binding here is what makes the avatar
                // clickable for that user.
                view.setTag(dataKey, list[index])
                view.loadImage(
                    url = ImageUtils.buildImageUrl(url = list[index].profilePicture, width = dp2px(size))
                )
            }
        }
    }

    // holder.size is used for both width and height, so with isOval set each avatar draws as a
    // circle.
    fun createAvatarView(context: Context, holder: AvatarPlacement) = RoundedImageView(context).apply {
        // set later reads this placement tag to size the image request for this avatar.
        setTag(tagKey, holder)

        // pinned to the parent on all four sides
        layoutParams = LayoutParamsFactory.constraintParams(holder.size, holder.size).apply {
            // Constraining both top and bottom, and both start and end, to parent id 0 centres the
            // avatar in the container.
            topToTop = 0
            bottomToBottom = 0

            startToStart = 0
            endToEnd = 0
        }
        borderColor = parseColor("#ff35495c")
        borderWidth = dp2px(2).toFloat()
        isOval = true
    }

    // Each of the twelve placements holds three dp values, which are converted to pixels when the
    // list is built. The list length fixes how many avatars exist and so how many users set can
    // show.
    fun createSampleUsers(context: Context) = listOf(
        AvatarPlacement(dp2px(-90), dp2px(-106), dp2px(58)),
        AvatarPlacement(dp2px(-13), dp2px(-93), dp2px(30)),
        AvatarPlacement(dp2px(33), dp2px(-128), dp2px(38)),
        AvatarPlacement(dp2px(107), dp2px(-85), dp2px(70)),
        AvatarPlacement(dp2px(-127), dp2px(-14), dp2px(33)),
        AvatarPlacement(dp2px(-76), dp2px(-32), dp2px(28)),
        AvatarPlacement(dp2px(93), dp2px(-12), dp2px(37)),
        AvatarPlacement(dp2px(-104), dp2px(70), dp2px(56)),
        AvatarPlacement(dp2px(-76), dp2px(128), dp2px(23)),
        AvatarPlacement(dp2px(-24), dp2px(89), dp2px(37)),
        AvatarPlacement(dp2px(61), dp2px(113), dp2px(50)),
        AvatarPlacement(dp2px(117), dp2px(56), dp2px(64))
    )

    // Callbacks fire only while loading is false. The refresh callback comes from refreshView, and
    // the user callback passes the SquareUserB bound to the clicked avatar.
    interface SquareListener {
        fun onRefreshClick()

        fun onUserClick(user: SquareUserB)
    }
}
