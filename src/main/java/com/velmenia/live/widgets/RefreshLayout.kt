/*
 * Wraps a pull-to-refresh frame from the in.srain.cube ptr library with a fixed animated header
 * and a lambda-based refresh callback. The init block sets the drag and close behaviour, then
 * installs Header as both the header view and a UI handler. It then installs ptrHandler, which
 * decides when a pull may start and forwards the start of a refresh to the listener set through
 * setOnRefreshListener. Callers end a refresh with setRefreshing(false).
 */
package com.velmenia.live.widgets

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.live.LayoutParamsFactory
import app.live.RecyclerViewScrollHelper
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.indicator.PtrIndicator

class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PtrFrameLayout(context, attrs) {

    private val ptrHandler = object : PtrHandler {
        // A RecyclerView content can be pulled only when RecyclerViewScrollHelper reports it at
        // the top, and any other content uses the library's default pull-down check.
        override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?) = when {
            content is RecyclerView -> RecyclerViewScrollHelper.isAtTop(content)
            else -> PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
        }

        // The frame is cast back to RefreshLayout so the listener receives this class. With no
        // listener set, the refresh still begins but nothing is notified.
        override fun onRefreshBegin(frame: PtrFrameLayout?) {
            (frame as? RefreshLayout)?.let { refreshLayout -> refreshListener?.onRefresh(refreshLayout) }
        }
    }

    init {
        // A mostly horizontal drag is not treated as a pull.
        disableWhenHorizontalMove(true)

        /** 回弹延时 */
        setDurationToCloseHeader(800)

        setupHeader(context, attrs)

        setPtrHandler(ptrHandler)
    }

    fun setupHeader(context: Context, attrs: AttributeSet?) {
        Header(context, attrs).apply {
            // These params replace the 40dp square that Header sets in its own init, so inside
            // this layout the header spans the full width with wrapped height.
            layoutParams = PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setHeaderView(this)
            // Registering the header as a UI handler as well is what delivers the reset, prepare,
            // begin, complete and position callbacks below.
            this@RefreshLayout.addPtrUIHandler(this)
        }
    }

    private var refreshListener: OnRefreshListener? = null

    fun setOnRefreshListener(block: ((RefreshLayout) -> Unit)?) {
        // A null block still installs a listener, which then does nothing when a refresh begins.
        refreshListener = FunctionRefreshListener(block)
    }

    interface OnRefreshListener {
        fun onRefresh(frame: RefreshLayout)
    }

    fun setRefreshing(isRefreshing: Boolean) {
        // only finishing a running refresh is handled
        when {
            // Asking to refresh while idle is a no-op. Stopping while idle, or starting while
            // already refreshing, matches no branch and does nothing either.
            isRefreshing && !this.isRefreshing() -> Unit
            !isRefreshing && this.isRefreshing() -> refreshComplete()
        }
    }

    class FunctionRefreshListener(private val block: ((RefreshLayout) -> Unit)?) : OnRefreshListener {
        override fun onRefresh(frame: RefreshLayout) {
            block?.invoke(frame)
        }
    }

    /**
     * 刷新header视图
     */
    class Header(context: Context, attrs: AttributeSet?) : ImageView(context, attrs), PtrUIHandler {
        /**
         * The cast requires anim_list_loading to be an animation-list drawable, and any other type
         * throws here during construction.
         */
        private val animationDrawable: AnimationDrawable =
            ContextCompat.getDrawable(context, R.drawable.anim_list_loading) as AnimationDrawable

        init {
            scaleType = ImageView.ScaleType.CENTER_INSIDE

            layoutParams = dp2px(40).run {
                LayoutParamsFactory.viewGroupParams(this, this)
            }

            setPadding(0, dp2px(5), 0, dp2px(5))

            // The callback lets the drawable invalidate this view, so each frame is redrawn while
            // the animation runs.
            animationDrawable.callback = this

            setImageDrawable(animationDrawable)
        }

        /**
         * Restores the state left by a pull: hidden, animation stopped, unit scale and full
         * drawable alpha.
         */
        override fun onUIReset(frame: PtrFrameLayout?) {
            visibility = View.INVISIBLE
            animationDrawable.stop()
            scaleX = 1f
            scaleY = 1f
            animationDrawable.alpha = 0xFF
        }

        override fun onUIRefreshComplete(frame: PtrFrameLayout?) {
            animationDrawable.stop()
        }

        override fun onUIRefreshBegin(frame: PtrFrameLayout?) {
            animationDrawable.start()
        }

        override fun onUIRefreshPrepare(frame: PtrFrameLayout?) {
            visibility = View.VISIBLE
        }

        override fun onUIPositionChange(frame: PtrFrameLayout?, isUnderTouch: Boolean, status: Byte, ptrIndicator: PtrIndicator?) {
            visibility = View.VISIBLE

            // Example: at 50% of the pull, alpha is 0.5 and the drawable gets (255 × 0.5).toInt()
            // = 127, while past 100% it is clamped to 255. A null indicator gives 0, which is
            // fully transparent. Only the prepare status applies the value.
            val alpha = Math.min(1f, ptrIndicator?.currentPercent ?: 0f)
            if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                animationDrawable.alpha = (0xFF * alpha).toInt()
            }
        }
    }
}
