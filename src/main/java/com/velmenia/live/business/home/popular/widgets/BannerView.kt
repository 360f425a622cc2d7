/*
 * Pages BannerBean images in a ViewPager that looks endless and advances itself every three
 * seconds. BannerAdapter reports Int.MAX_VALUE pages and maps each position onto the list by
 * modulo, forwarding image clicks to the listener from setListener. Auto scrolling is one runnable
 * on a WeakHandler. Touch-down, pause and detach stop it, while set, attach, resume and touch-up
 * restart it. startAutoScroll clears any pending post first, so these calls never stack.
 */
package com.velmenia.live.business.home.popular.widgets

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
import app.live.DebugLogger
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.BannerBean
import com.youth.banner.WeakHandler

class BannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }

    private val handler = WeakHandler()

    private val autoScrollInterval = 3000L

    private var listener: ((BannerBean) -> Unit)? = null

    /**
     * Registered only when the hosting context is a LifecycleOwner (see onAttachedToWindow);
     * otherwise only attach, detach, set and touches start or stop scrolling.
     */
    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            logger.info("lifecycle onResume")
            startAutoScroll()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            logger.info("lifecycle onPause")
            stopAutoScroll()
        }
    }

    /**
     * Reposts itself after each step, so one post keeps it running until removeCallbacks. With
     * BannerAdapter the count is Int.MAX_VALUE, so from page 4 it animates to page 5. Only at
     * Int.MAX_VALUE - 1 does the index wrap to 0, and that jump is made without animation. With
     * one page or none it stops by not reposting.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            val adapter = adapter
            val count = adapter?.count ?: 0
            if (count > 1) {
                val nextItem = (currentItem + 1) % count
                if (nextItem == 0) {
                    setCurrentItem(nextItem, false)
                } else {
                    setCurrentItem(nextItem)
                }
                handler.postDelayed(this, autoScrollInterval)
            }
        }
    }

    // Auto scrolling pauses while the user touches the banner.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> stopAutoScroll()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_CANCEL -> startAutoScroll()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
        // Starts only if an adapter with two or more items is already set; otherwise set starts it
        // later.
        startAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        stopAutoScroll()
    }

    /**
     * An empty list returns early and leaves any earlier adapter and its pages in place.
     */
    fun set(dataList: List<BannerBean>) {
        if (dataList.isEmpty()) {
            return
        }
        adapter = BannerAdapter(dataList, callback = {
            listener?.invoke(it)
        })
        startAutoScroll()
    }

    fun setListener(listener: ((BannerBean) -> Unit)?) {
        this.listener = listener
    }

    fun startAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable)
        // Uses the number of real items, not getCount, so a single banner does not scroll itself
        // even though it still pages endlessly.
        val count = (adapter as? BannerAdapter)?.realCount() ?: 0
        if (count <= 1) {
            return
        }
        handler.postDelayed(autoScrollRunnable, autoScrollInterval)
    }

    fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable)
    }


    class BannerAdapter(
            private val dataList: List<BannerBean>,
            private val callback: (BannerBean) -> Unit
    ) : PagerAdapter() {

        fun realCount(): Int {
            return dataList.size
        }

        // Effectively endless paging; positions wrap around dataList.
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val result = RoundedImageView(container.context)
            container.addView(result)
            result.setCornerRadiusDimen(R.dimen.corner_radius_6)
            result.scaleType = ImageView.ScaleType.CENTER_CROP
            // Wraps the endless position onto the data: with 3 items, position 7 shows item 1.
            val item = dataList[position % dataList.size]
            result.loadImage(item.url, R.drawable.shape_rounded_6_f8f8f8, R.drawable.shape_rounded_6_f8f8f8)
            result.setOnClickListener {
                callback(item)
            }
            return result
        }
    }
}
