/*
 * Draws one dot per page in a row and highlights the dot for the selected page of a ViewPager.
 * setViewPager subscribes to page changes, and set builds the dots. Each selection then calls
 * updateIndicator, which folds the position onto the dot count so the dots also follow an endless
 * pager.
 */
package com.velmenia.live.business.home.popular.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px

class IndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null

    private val dotSize: Int by lazy { dp2px(5) }

    private val spacing: Int by lazy { dp2px(2) }

    /**
     * A single params instance is shared by every dot view, so all dots get the same 5dp square
     * size; spacers share theirs the same way.
     */
    private val dotLayoutParam: ViewGroup.MarginLayoutParams by lazy { LayoutParamsFactory.marginParams(dotSize, dotSize) }

    /**
     * Each spacer is 4dp wide, twice spacing, and as tall as a dot.
     */
    private val spacingLayoutParam: ViewGroup.MarginLayoutParams by lazy { LayoutParamsFactory.marginParams(spacing * 2, dotSize) }

    private val dotViews = ArrayList<View>()

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            updateIndicator(position)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewPager?.removeOnPageChangeListener(pageChangeListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is forced to exactly the dot size, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY))
    }

    fun set(count: Int) {
        setupDots(count)
    }

    fun updateIndicator(position: Int) {

        val dotCount = dotViews.size
        if (dotCount > 0) {
            // With 3 dots, position 7 highlights dot 1.
            val realIndex = position % dotCount
            dotViews.forEachIndexed { index, view ->
                view.setBackgroundResource(if (index == realIndex) R.drawable.shape_oval_ffb439 else R.drawable.shape_oval_dadada)
            }
        }
    }

    fun setViewPager(viewPager: ViewPager) {
        // Detaches from the previous pager first, so an old pager can no longer move these dots.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
    }

    fun setupDots(count: Int) {
        dotViews.clear()
        removeAllViewsInLayout()
        for (index in 0 until count) {
            val dot = createDotView()
            dotViews.add(dot)
            addView(dot)
            // Every dot, the last one included, is followed by a spacer.
            addView(createSpacingView())
        }
        updateIndicator(0)
        // A single page or none hides the row, though the dots are still built.
        visibility = if (count <= 1) {
            GONE
        } else {
            VISIBLE
        }
    }

    fun createSpacingView(): View {
        val result = View(context)
        result.layoutParams = spacingLayoutParam
        return result
    }

    fun createDotView(): View {
        val result = View(context)
        result.layoutParams = dotLayoutParam
        return result
    }
}
