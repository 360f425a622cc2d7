package app.live

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ScrollUtils {
    /** Scrolls the list so that position is at the top (or just into view for other managers). */
    @JvmStatic
    fun scrollTo(recyclerView: RecyclerView, position: Int) {
        if (position < 0) return
        val manager = recyclerView.layoutManager
        if (manager is LinearLayoutManager) {
            manager.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView.scrollToPosition(position)
        }
    }

    /** Whether the view can still scroll vertically in direction (negative = up, positive = down). */
    @JvmStatic
    fun canScroll(recyclerView: RecyclerView, direction: Int): Boolean =
            recyclerView.canScrollVertically(direction)
}
