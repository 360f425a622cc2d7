/*
 * Grid span lookup: items of view type typeId15 take one span, and every other view type takes
 * two.
 */
package app.live

import androidx.recyclerview.widget.GridLayoutManager

class FollowSpanSizeLookup(private val adapter: com.velmenia.live.core.redux.UAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
            if (adapter.getItemViewType(position) == ItemTypeIds.typeId15) 1 else 2
}
