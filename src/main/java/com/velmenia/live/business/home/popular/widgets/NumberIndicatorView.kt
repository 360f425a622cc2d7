/*
 * Shows the selected page of a ViewPager as a current number beside a total, using an inflated
 * layout. setupIndicator stores the total and binds the text views. Page selections arriving
 * through setViewPager then update the current number, folded onto the total so an endless pager
 * keeps counting from 1 to total.
 */
package com.velmenia.live.business.home.popular.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velmenia.live.R

class NumberIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null

    private var total = 0
    private lateinit var currentText: TextView

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            updateCurrent(position)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewPager?.removeOnPageChangeListener(pageChangeListener)
    }

    fun set(count: Int) {
        setupIndicator(count)
    }

    fun updateCurrent(selected: Int) {
        // Also guards the modulo below against zero, and keeps the lateinit currentText from being
        // read before setupIndicator has run.
        if (total <= 0) {
            return
        }
        // Converts the zero-based page to a one-based label: with total 3, page 2 gives 0, which
        // is shown as 3, and page 4 gives 2.
        val cur = (selected + 1) % total
        currentText.text = if (cur == 0) {
            total
        } else {
            cur
        }.toString()
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
    }

    fun setupIndicator(count: Int) {
        removeAllViewsInLayout()
        this.total = count
        val view = createItemView()
        currentText = view.findViewById<TextView>(R.id.tv_current)
        val totalText = view.findViewById<View>(R.id.tv_total) as TextView
        totalText.text = count.toString()
        addView(view)
        updateCurrent(0)
        visibility = if (count <= 1) {
            GONE
        } else {
            VISIBLE
        }
    }

    fun createItemView(): View {
        // With no parent passed, the root's layout_ attributes in the XML are not applied, so
        // addView gives the view the LinearLayout's default params.
        return LayoutInflater.from(context).inflate(R.layout.item_photo_indicator_view, null)
    }
}
