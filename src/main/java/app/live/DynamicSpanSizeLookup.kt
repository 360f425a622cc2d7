package app.live

import androidx.recyclerview.widget.GridLayoutManager

class DynamicSpanSizeLookup(private val adapter: HomeListAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = when (adapter.getItemViewType(position)) {
        // The party room type takes one span, and every other view type takes two.
        ItemTypeIds.partyType -> {
            1
        }

        else -> {
            2
        }
    }
}
