/*
 * Sizes grid cells by view type: items of ItemTypeIds.typeId6 take one span, all other types take
 * two.
 */
package app.live

import androidx.recyclerview.widget.GridLayoutManager

class AdapterSpanSizeLookup(val adapter:PopularListAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when(adapter.getItemViewType(position)) {
            ItemTypeIds.typeId6 -> 1
            else -> 2
        }
    }
}
