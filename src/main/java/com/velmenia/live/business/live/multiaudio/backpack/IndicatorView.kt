/*
 * Shows one row of small dots as a page indicator, with the dot at the selected index drawn with a
 * different drawable from the rest. set() rebuilds the dots, and each dot is followed by a spacer
 * view. Selection changes come from selectPage() or from a ViewPager's page-change listener. That
 * listener is registered in setViewPager() and re-registered or removed as the view attaches to
 * and detaches from the window.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.content.Context
import android.util.AttributeSet
import android.view.View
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
    private val dotSize by lazy { dp2px(6) }
    private val spacing by lazy { dp2px(3) }
    private val dotLayoutParam by lazy { LayoutParamsFactory.marginParams(dotSize, dotSize) }
    /**
     * The spacer is twice the spacing value wide and one dot tall, and one also trails the last
     * dot.
     */
    private val spacingLayoutParam by lazy { LayoutParamsFactory.marginParams(spacing * 2, dotSize) }
    private val dots = mutableListOf<View>()
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = selectDot(position)
    }

    init {
        if (isInEditMode) {
            set(4)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first stops a double registration when setViewPager already added the listener
        // before attach.
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager?.addOnPageChangeListener(pageListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewPager?.removeOnPageChangeListener(pageListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always exactly one dot tall
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(dotSize, View.MeasureSpec.EXACTLY))
    }

    private fun selectDot(index: Int) {
        val size = dots.size
        if (size > 0) {
            // Indexes wrap around the dot count, so index 5 with 4 dots selects dot 1.
            val i = index % size
            dots.forEachIndexed { idx, dot ->
                dot.setBackgroundResource(if (idx == i) R.drawable.shape_oval_ffffff else R.drawable.shape_oval_545355)
            }
        }
    }

    fun set(size: Int) {
        dots(size)
    }

    fun selectPage(page: Int) {
        selectDot(page)
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        viewPager.addOnPageChangeListener(pageListener)
        this.viewPager = viewPager
    }

    private fun spacingView(): View {
        return View(context).apply {
            layoutParams = spacingLayoutParam
        }
    }

    private fun dots(count: Int) {
        dots.clear()
        // Both the views and the dots list are cleared so that indexes in selectDot match the new
        // children.
        removeAllViewsInLayout()
        for (i in 0 until count) {
            val dot = dotView()
            dots.add(dot)
            addView(dot)
            addView(spacingView())
        }
        // A rebuild always starts with the first dot selected.
        selectDot(0)
        // With zero or one dot the view becomes invisible through alpha, yet it still takes up its
        // layout space.
        this.alpha = if (count <= 1) 0f else 1f
    }

    private fun dotView(): View {
        return View(context).apply {
            layoutParams = dotLayoutParam
        }
    }
}
