package app.live

import androidx.recyclerview.widget.GridLayoutManager

/**
 * The explore tab's 3-column grid: each room takes one column, every header or row of chips takes
 * the whole width.
 */
class ExploreSpanSizeLookup(private val adapter: ExploreAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
            if (adapter.getItemViewType(position) == ItemTypeIds.EXPLORE_ROOM) 1 else 3
}
