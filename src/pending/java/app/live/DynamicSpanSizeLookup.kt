package app.live

import androidx.recyclerview.widget.GridLayoutManager

class DynamicSpanSizeLookup(private val adapter: HomeListAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = when (adapter.getItemViewType(position)) {
        // The type from fullSpanType() takes one span, and every other view type takes two.
        ViewTypeIds.fullSpanType() , -> {
            1
        }

        else -> {
            2
        }
    }
}
