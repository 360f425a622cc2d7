/*
 * Shows a horizontally paging banner of image slides that advances itself every three seconds and
 * repeats the data list endlessly. The adapter maps each page position onto the list with a modulo
 * and sends taps through a lambda to the view's listener. A WeakHandler drives auto-scroll: it
 * starts on attach, resume, finger-up and after set(), and stops on detach, pause and finger-down.
 * Each start first clears any pending run, so only one is queued.
 */
package com.velmenia.live.ui.widget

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
import com.velmenia.live.data.been.live.LiveEventBannerBean
import com.youth.banner.WeakHandler
import org.greenrobot.eventbus.EventBus

class LiveEventBannerView(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var listener: ((LiveEventBannerBean) -> Unit)? = null

    private val logger: DebugLogger by lazy {
        DebugLogger(this::class.java.simpleName)
    }

    class BannerPagerAdapter(
        private val dataList: List<LiveEventBannerBean>,
        private val callback: (LiveEventBannerBean) -> Unit
    ) : PagerAdapter() {
        val dataSize: Int
            get() = dataList.size

        class BannerItemClickListener(
            private val bean: LiveEventBannerBean,
            private val adapter: BannerPagerAdapter,
            parent: ViewGroup,
            position: Int
        ) : View.OnClickListener {

            override fun onClick(view: View) {
                adapter.callback(bean)
            }
        }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
            container.addView(view)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            // With three beans, position 7 shows bean 1 (7 % 3).
            val bean = dataList[position % dataList.size]
            view.setImageResource(bean.resouceId)
            view.setOnClickListener(BannerItemClickListener(bean, this, container, position))
            return view
        }

        // Practically endless pages; positions wrap around the data list.
        override fun getCount(): Int {
            return Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

    private val handler = WeakHandler()

    private val intervalMs = 3*1000L

    /**
     * The task reposts itself after each step, so a single post keeps the pager cycling until
     * stopAutoScroll removes it.
     */
    private val autoScrollTask = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                // Because count is Int.MAX_VALUE, this normally just increments, for example from
                // item 4 to 5 with a smooth scroll. Only the last position wraps to 0, and that
                // jump is made without animation.
                val nextPosition = (currentItem + 1) % count
                if (nextPosition == 0) {
                    setCurrentItem(nextPosition, false)
                } else {
                    setCurrentItem(nextPosition)
                }

                handler.postDelayed(this, intervalMs)
            }
        }
    }

    /**
     * The observer is registered only when the context is a LifecycleOwner. Otherwise only attach,
     * detach and touches control scrolling.
     */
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

    /**
     * Scrolling pauses while a finger is down and restarts on release or cancel. The event still
     * goes to ViewPager for swipes and clicks.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when(ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> stopAutoScroll()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE-> startAutoScroll()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val lifecycleOwner = context as? LifecycleOwner

        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)

        startAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val lifecycleOwner = context as? LifecycleOwner

        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)

        stopAutoScroll()
    }

    /**
     * An empty list returns at once and keeps whatever adapter was already set.
     */
    fun set(dataList: List<LiveEventBannerBean>) {
        if (dataList.isEmpty()) {
            return
        }

        // The lambda reads listener when a tap happens rather than capturing it, so later
        // assignments take effect.
        adapter = BannerPagerAdapter(dataList) {
            listener?.invoke(it)
        }

        startAutoScroll()

        // Replaces any listener given earlier with one that posts the tapped bean's key string on
        // the default EventBus for the six listed keys. Other keys do nothing.
        listener = {
            when(it.key) {
                "LIVE_EVENT_VIP" -> EventBus.getDefault().post("LIVE_EVENT_VIP")
                "LIVE_EVENT_SMASH_EGG" -> EventBus.getDefault().post("LIVE_EVENT_SMASH_EGG")
                "LIVE_EVENT_DAY_RECHARGE" -> EventBus.getDefault().post("LIVE_EVENT_DAY_RECHARGE")
                "LIVE_EVENT_TREASURE_BOX" -> EventBus.getDefault().post("LIVE_EVENT_TREASURE_BOX")
                "LIVE_EVENT_CRAZY_CAR" -> EventBus.getDefault().post("LIVE_EVENT_CRAZY_CAR")
                "LIVE_EVENT_SLYDER_ADVENTURES" -> EventBus.getDefault().post("LIVE_EVENT_SLYDER_ADVENTURES")
            }
        }
    }

    fun setListener(listener: ((LiveEventBannerBean) -> Unit)?) {
        this.listener = listener
    }

    private fun stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask)
    }

    private fun startAutoScroll() {
        // Clearing first stops repeated starts from queuing several tasks, which would advance
        // pages faster than the interval.
        handler.removeCallbacks(autoScrollTask)

        // Elvis binds tighter than <=, so this reads (dataSize ?: 0) <= 1. No adapter, an adapter
        // of another type or a single slide means no auto-scroll.
        if ((adapter as? BannerPagerAdapter)?.dataSize ?: 0 <= 1) {
            return
        }

        handler.postDelayed(autoScrollTask, intervalMs)
    }
}
