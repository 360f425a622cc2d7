/*
 * Shows a horizontal row of page dots whose highlighted dot follows the selected page of a
 * ViewPager. buildDots creates one dot view and one spacer per page and then highlights the first
 * dot. The page-change listener forwards the selected position to selectDot, which sets each dot's
 * background. The listener is added when a pager is attached or the view is attached to a window,
 * and removed on detach or when a different pager is attached.
 */
package com.velmenia.live.business.personal.widget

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
        context: Context, set: AttributeSet? = null)
    : LinearLayout(context, set) {

    var viewPager: ViewPager? = null
    /**
     * Every dot shares one params instance, and so does every spacer; each spacer is 4 dp wide and
     * one dot tall.
     */
    private val dotSize: Int by lazy { dp2px(5) }
    private val spacing: Int by lazy { dp2px(2) }

    private val dotLayoutParam: ViewGroup.MarginLayoutParams by lazy { LayoutParamsFactory.marginParams(dotSize, dotSize) }
    private val spacingLayoutParam by lazy { LayoutParamsFactory.marginParams(spacing * 2, dotSize) }

    val dotViews: MutableList<View> = mutableListOf()

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectDot(position)
        }
    }

    /**
     * Removing the listener before adding it keeps a pager that was already attached from getting
     * it twice.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        viewPager?.let {
            it.removeOnPageChangeListener(pageChangeListener)
            it.addOnPageChangeListener(pageChangeListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        viewPager?.removeOnPageChangeListener(pageChangeListener)
    }

    /**
     * The width comes from the parent's spec, but the height is always exactly one dot.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY))
    }

    fun set(size: Int) {
        buildDots(size)
    }

    /**
     * Each dot is followed by a spacer, including the last one. The row is hidden when there are
     * fewer than two pages, and a size of zero leaves it empty.
     */
    fun buildDots(size: Int) {
        dotViews.clear()

        removeAllViewsInLayout()

        repeat(size) {
            createDotView().let {
                dotViews.add(it)
                addView(it)
                addView(createSpacingView())
            }
        }

        selectDot(0)
        visibility = if (size > 1) VISIBLE else GONE
    }

    fun createSpacingView(): View {
        return View(context).apply {
            layoutParams = spacingLayoutParam
        }
    }

    fun createDotView(): View {
        return View(context).apply {
            layoutParams = dotLayoutParam
        }
    }

    fun attachViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)

        viewPager.addOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
    }

    /**
     * Wraps the position around the dot count: with 3 dots, position 4 highlights dot 1. It does
     * nothing when there are no dots.
     */
    fun selectDot(i: Int) {
        val size = dotViews.size
        if (size > 0) {
            val idx = i % size
            dotViews.forEachIndexed { index, view ->
                val bg = if(index == idx) R.drawable.shape_oval_ffb439 else R.drawable.shape_oval_dadada
                view.setBackgroundResource(bg)
            }
        }
    }
}
