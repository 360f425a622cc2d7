/*
 * Lays out every adapter item on each layout pass and tracks its own scroll offset and total
 * content height. onLayoutChildren places items row by row, shifted up by scrollOffset, and
 * records contentHeight. scrollVerticallyBy keeps scrolling between 0 and contentHeight minus the
 * view height, then moves the children. All items are attached at once, including those off
 * screen.
 */
package com.velmenia.live.ui.widget

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out left to right, wrapping to a new row when the next item does not fit the width
 * (tag clouds). Each row is as tall as its tallest item; the list scrolls vertically.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    private var scrollOffset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) {
            scrollOffset = 0
            contentHeight = 0
            return
        }
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            // A new row starts only when the current row already holds an item, so an item wider
            // than the space still gets a row to itself. With 300px usable and items 120 wide, the
            // third item starts a new row because 240 + 120 > 300.
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            // Items are placed at their content position minus scrollOffset, so a new layout keeps
            // the current scroll.
            layoutDecoratedWithMargins(view, x, y - scrollOffset, x + w, y + h - scrollOffset)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
        contentHeight = y + rowHeight + paddingBottom
        val maxOffset = maxOf(0, contentHeight - height)
        // If the data shrinks, an offset past the new end is pulled back and the children moved
        // down to match, so no blank space shows below the last row.
        if (scrollOffset > maxOffset) {
            offsetChildrenVertical(scrollOffset - maxOffset)
            scrollOffset = maxOffset
        }
    }

    override fun canScrollVertically(): Boolean = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - height)
        // Returns the distance actually scrolled. At offset 0, a dy of -50 consumes 0, which tells
        // RecyclerView the top has been reached.
        val target = (scrollOffset + dy).coerceIn(0, maxOffset)
        val consumed = target - scrollOffset
        scrollOffset = target
        offsetChildrenVertical(-consumed)
        return consumed
    }
}
