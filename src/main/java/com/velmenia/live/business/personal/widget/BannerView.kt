/*
 * Displays image beans in a looping carousel that advances every three seconds. The adapter
 * reports Int.MAX_VALUE pages and maps each position onto the list by remainder, so auto-scroll
 * can keep moving forward. Auto-scroll stops on touch down, on detach and on the host's pause, and
 * restarts on touch up or cancel, on attach, on resume and after set. Every start first removes
 * any pending task, so at most one task is queued.
 */
package com.velmenia.live.business.personal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velmenia.live.R
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.EditUserImageBean
import com.youth.banner.WeakHandler

class BannerView @JvmOverloads constructor(context: Context, set: AttributeSet? = null)
    : ViewPager(context, set) {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    private val handler = WeakHandler()

    private val intervalMillis = 3000L

    /**
     * Called with the bean of a tapped page; while null, taps do nothing.
     */
    private var listener: ((EditUserImageBean) -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stopAutoScroll()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP -> {
                startAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
        startAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        stopAutoScroll()
    }

    fun set(dataList: List<EditUserImageBean>) {
        // An empty list keeps the previous adapter and scrolling state.
        if (dataList.isNotEmpty()) {
            adapter = BannerAdapter(dataList) { bean ->
                listener?.invoke(bean)
            }
            startAutoScroll()
        }
    }

    fun setListener(listener: ((EditUserImageBean) -> Unit)?) {
        this.listener = listener
    }

    fun startAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
        // Uses the real list size because getCount is always Int.MAX_VALUE; with a single image
        // the banner never auto-scrolls.
        if ((adapter as? BannerAdapter)?.realCount ?: 0 > 1) {
            handler.postDelayed(autoScrollTask, intervalMillis)
        }
    }

    fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
    }

    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            logger.info("lifecycle onPause")
            stopAutoScroll()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            logger.info("lifecycle onResume")
            startAutoScroll()
        }
    }

    private val autoScrollTask = object : Runnable {

        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                // Wraps to 0 only at the final position; for example, current Int.MAX_VALUE - 1
                // gives Int.MAX_VALUE rem Int.MAX_VALUE = 0, and that jump is made without
                // animation.
                val next = (currentItem + 1).rem(count)
                if (next == 0) {
                    setCurrentItem(next, false)
                } else {
                    setCurrentItem(next)
                }
                // Reposts itself, so one post keeps the loop running until removeCallbacks cancels
                // it.
                handler.postDelayed(this, intervalMillis)
            }
        }
    }

    private class BannerAdapter(private val dataList: List<EditUserImageBean>,
                                private val callback: (EditUserImageBean) -> Unit) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context).also { container.addView(it) }
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            // The remainder maps any pager position onto the list; with 3 images, position 7 shows
            // index 1.
            val bean = dataList[position.rem(dataList.size)]
            view.loadImage(bean.headImageUrl, R.drawable.shape_rounded_6_f8f8f8, R.drawable.shape_rounded_6_f8f8f8)
            view.setOnClickListener {
                callback.invoke(bean)
            }
            return view
        }

        val realCount get() = dataList.size

        // practically endless; positions wrap around dataList
        override fun getCount() = Int.MAX_VALUE

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the ImageView itself, so page objects are matched to views
            // by identity.
            return view === obj
        }
    }
}
