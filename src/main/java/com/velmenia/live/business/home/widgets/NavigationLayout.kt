/*
 * A bottom tab bar of five Lottie icons whose selection state lives in selectedIndex. Each icon's
 * click goes to selectTab. That method reports the tap and replays the icon on a repeat tap.
 * Otherwise it lets TabListener veto the change, then plays the chosen icon and resets all the
 * others. When the view is attached, it re-selects the current page of viewPager if one is set.
 */
package com.velmenia.live.business.home.widgets

import android.content.res.ColorStateList
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.core.utils.analyticsReport

class NavigationLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val selectedTint by lazy { ColorStateList.valueOf(0xFF000333u.toInt()) }

    private val normalTint by lazy { ColorStateList.valueOf(0xFF999999u.toInt()) }

    /**
     * Lazy, and first read in init after the layout is inflated, so the lookups find the inflated
     * views. Array position is the tab index used by reportTab, the listener and viewPager.
     */
    private val itemViews by lazy {
        arrayOf(
            findViewById<LottieAnimationView>(R.id.tabHomeLive),
            findViewById<LottieAnimationView>(R.id.tabHomeActive),
            findViewById<LottieAnimationView>(R.id.tabHomeMultiAudio),
            findViewById<LottieAnimationView>(R.id.tabHomeMessage),
            findViewById<LottieAnimationView>(R.id.tabHomeProfile)
        )
    }

    private var viewPager: ViewPager? = null

    /**
     * -1 means nothing is selected yet, so the first selectTab call always takes the change path.
     */
    private var selectedIndex = -1

    var listener: TabListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_navigation, this)
        itemViews.forEachIndexed { index, imageView ->
            imageView.speed = 2.2F
            imageView.setOnClickListener {
                selectTab(index)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewPager?.apply { selectTab(currentItem) }
    }

    private fun selectItem(view: LottieAnimationView) {
        view.cancelAnimation()
        view.imageTintList = selectedTint
        // Reset to the first frame so playAnimation starts from the beginning, even on a repeat
        // tap.
        view.progress = 0F
        view.playAnimation()
    }

    private fun deselectItem(view: LottieAnimationView) {
        view.cancelAnimation()
        view.imageTintList = normalTint
        // Left on the first frame without playing.
        view.progress = 0F
    }

    private fun reportTab(index: Int) {
        // Only tabs 0 and 4 are reported; other indices do nothing.
        when (index) {
            0 -> {
                analyticsReport("LivePageCli")
            }
            4 -> {
                analyticsReport("MePageBtnCli")
            }
        }
    }

    fun selectTab(index: Int) {
        // Runs before the repeat and intercept checks, so every tap is reported, even one that is
        // vetoed.
        reportTab(index)
        // A repeat tap replays the icon and calls onTabSelected; a change of tab does not call it.
        if (selectedIndex == index) {
            itemViews[index].run {
                selectItem(this)
                listener?.onTabSelected(index)
            }
            return
        }
        // A true result keeps the current tab and its icons as they are.
        if (listener?.shouldInterceptTab(index) == true) {
            return
        }

        selectedIndex = index
        // An index that matches no icon deselects every icon; for example, 7 leaves all five in
        // the normal tint.
        itemViews.forEachIndexed { i, it ->
            if (index == i) {
                selectItem(it)
            } else {
                deselectItem(it)
            }
        }
    }

    interface TabListener {
        fun shouldInterceptTab(index: Int): Boolean

        fun onTabSelected(index: Int)
    }
}
