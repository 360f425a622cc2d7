/*
 * Gives items of view type PrivatePicViewType.id a span of 1 and every other item a span of 4.
 */
package app.live

import androidx.recyclerview.widget.GridLayoutManager

/**
 * 重写spanSizeLookup方法
 */
class HeaderSpanSizeLookup(private val adapter: PrivatePicAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (adapter.getItemViewType(position) == PrivatePicViewType.id) 1 else 4
    }
}
