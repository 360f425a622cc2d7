/*
 * Draws a row of small dots, one per page, and highlights the dot for the page currently selected
 * in an attached ViewPager. setCount rebuilds the dots, putting a spacer view after each one, and
 * resets the highlight to the first dot. After that, the pager's page-change listener recolours
 * the dots through updateSelection. The listener moves when the pager property is reassigned, is
 * re-registered on attach and is removed on detach. The view's height is always forced to one dot.
 */
package com.velmenia.live.business.live.video.backpack

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.live.LayoutParamsFactory
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px

class IndicatorView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    private val dotSize by lazy { dp2px(5) }
    private val spacing by lazy { dp2px(2) }
    var pager: ViewPager? = null
        set(value) {
            // Unregistering from the previous pager first means a replaced pager stops driving
            // this indicator.
            field?.removeOnPageChangeListener(pageChangeListener)
            field = value
            value?.addOnPageChangeListener(pageChangeListener)
        }
    private val dotLayoutParam by lazy { LayoutParamsFactory.marginParams(dotSize, dotSize) }
    /**
     * Spacer width is twice the spacing and its height is one dot, so neighbouring dots sit 4dp
     * apart.
     */
    private val spacingLayoutParam by lazy { LayoutParamsFactory.marginParams(2 * spacing, dotSize) }
    private val dots = ArrayList<View>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before adding keeps a pager that was already set from getting the listener
        // twice when the view is re-attached.
        pager?.removeOnPageChangeListener(pageChangeListener)
        pager?.addOnPageChangeListener(pageChangeListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pager?.removeOnPageChangeListener(pageChangeListener)
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            updateSelection(position)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, but height is exactly dotSize pixels whatever the
        // parent offers.
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                dotSize,
                View.MeasureSpec.EXACTLY
            )
        )
    }

    fun set(count: Int) {
        setCount(count)
    }

    private fun updateSelection(position: Int) {
        val size = dots.size
        if (size > 0) {
            // The modulo wraps positions past the dot count, e.g. with 5 dots position 7
            // highlights index 2.
            val i = position % size
            dots.forEachIndexed { index, view ->
                view.setBackgroundResource(if (index == i) R.drawable.shape_oval_ffb439 else R.drawable.shape_oval_dadada)
            }
        }
    }

    fun setCount(count: Int) {
        dots.clear()
        removeAllViewsInLayout()
        // every dot is followed by a spacing view
        repeat(count) {
            val view = createDotView()
            dots.add(view)
            addView(view)
            addView(createSpacingView())
        }
        updateSelection(0)
        // With zero or one page the indicator is hidden but still takes up its space.
        visibility = if (count <= 1) View.INVISIBLE else View.VISIBLE
    }

    private fun createSpacingView(): View {
        return View(context).apply {
            layoutParams = spacingLayoutParam
        }
    }

    private fun createDotView(): View {
        return View(context).apply {
            layoutParams = dotLayoutParam
        }
    }
}
