package app.live

import androidx.recyclerview.widget.GridLayoutManager

class AdapterSpanSizeLookup2(private val adapter: ExploreAdapter) : GridLayoutManager.SpanSizeLookup() {
    /**
     * typeId15 items take one span and every other view type takes two.
     */
    override fun getSpanSize(position: Int): Int =
            if (adapter.getItemViewType(position) == ViewTypeIds.typeId15) 1 else 2
}
