/*
 * Gives ItemTypeIds.singleSpanType items one grid span and every other view type two, asking the
 * adapter for each position's type.
 */
package app.live

import androidx.recyclerview.widget.GridLayoutManager

class LiveByLabelSpanSizeLookup(val adapter: LiveByLabelAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = adapter.getItemViewType(position)
        return if (viewType == ItemTypeIds.singleSpanType) {
            1
        } else {
            2
        }
    }

}
