/*
 * A bottom navigation bar that inflates four Lottie tab icons and a separate live button, and
 * keeps one selected index. Every tab click and every ViewPager sync goes through selectTab.
 * selectTab reports analytics, lets the listener veto the switch through onTabIntercept, then
 * plays the chosen tab's animation and resets the others. Within this class the widget never
 * changes the pager page itself. onTabSelected is called only when the already selected tab is
 * chosen again.
 */
package com.velmenia.live.business.home.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener

class NavigationLayout2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var listener: OnTabChangeListener? = null

    fun setListener(listener: OnTabChangeListener?) {
        this.listener = listener
    }

    private val selectedTint: ColorStateList by lazy {
        ColorStateList.valueOf(0xFF000333.toInt())
    }

    private val normalTint: ColorStateList by lazy {
        ColorStateList.valueOf(0xFF999999.toInt())
    }

    /**
     * The array order sets the tab indexes 0 to 3. It is first read in init, after the inflate, so
     * the lookups find the inflated views.
     */
    private val itemViews by lazy {
        arrayOf<LottieAnimationView>(
            findViewById(R.id.tabHomeLive),
            findViewById(R.id.tabHomeActive),
            findViewById(R.id.tabHomeMessage),
            findViewById(R.id.tabHomeProfile)
        )
    }

    /**
     * Starting at -1 means the first selectTab call can never take the reselect path.
     */
    private var selectedIndex = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_navigation2, this, true)
        val imgLive = findViewById<ImageView>(R.id.live)
        imgLive.setThrottleClickListener {
            // The live button uses -2, which is outside the tab range, so the listener can tell it
            // apart from a tab. Its return value is ignored.
            listener?.onTabIntercept(-2)
        }
        itemViews.forEachIndexed { index, itemView ->
            itemView.setSpeed(2.2f)
            itemView.setOnClickListener {
                selectTab(index)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reselects the pager's current page when the view is attached again. If that index is
        // already selected, the call replays its animation and calls onTabSelected.
        viewPager?.run {
            selectTab(this.currentItem)
        }
    }

    private var viewPager: ViewPager? = null
    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // This takes effect at once. If no listener is set yet, the selection cannot be vetoed.
        this.selectTab(viewPager.currentItem)

    }

    /**
     * Only index 0 and index 3 produce an event. This is called before interception, so vetoed
     * taps and pager syncs are reported too.
     */
    fun reportTabClick(index: Int) {
        when (index) {
            0 -> {
                analyticsReport("LivePageCli")
            }
            3 -> {
                analyticsReport("MePageBtnCli")
            }
        }

    }

    fun animateSelected(view: LottieAnimationView) {
        view.cancelAnimation()
        view.setImageTintList(selectedTint)
        // Progress is rewound to 0 so that each selection plays the animation from its first
        // frame.
        view.setProgress(0f)
        view.playAnimation()
    }

    fun resetTabView(view: LottieAnimationView) {
        view.cancelAnimation()
        view.setImageTintList(normalTint)
        // The tab is left on frame 0, so it shows the start frame with the unselected tint.
        view.setProgress(0f)
    }

    fun selectTab(index: Int) {
        reportTabClick(index)
        //同一个页面点多次
        if (selectedIndex == index) {
            val itemView = itemViews[index]
            animateSelected(itemView)
            // Reselection skips onTabIntercept and never changes selectedIndex.
            listener?.onTabSelected(index)
            return
        }
        // the listener may veto switching to this tab
        if (listener?.onTabIntercept(index) == true) return
        // The index is stored only after the veto check passes. A vetoed tap leaves the previous
        // tab highlighted.
        selectedIndex = index
        itemViews.forEachIndexed { itemIndex, itemView ->
            if (index == itemIndex) {
                animateSelected(itemView)
            } else {
                resetTabView(itemView)
            }
        }


    }

    /**
     * onTabIntercept returns true to block a switch. It also receives -2 for the live button.
     */
    interface OnTabChangeListener {
        fun onTabSelected(index: Int)
        fun onTabIntercept(index: Int): Boolean
    }
}
