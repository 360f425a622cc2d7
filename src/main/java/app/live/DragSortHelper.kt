package app.live

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * Drag-to-sort for a grid of picture paths, with a delete zone at the bottom of the screen.
 * Long-pressing a picture starts a drag (the empty "add" cell, path "", never moves and is never a
 * drop target); moving it over another picture swaps them in data. While a drag is on, the delete
 * zone is shown; once the dragged cell's bottom edge, in screen terms (its top in the list plus
 * its translation, less the scroll offset), passes deleteLine the zone reports hover, and letting
 * go there removes the picture from data. callback.onOrderChanged runs when a drag ends.
 */
class DragSortHelper(
    private val adapter: RecyclerView.Adapter<*>,
    private val data: MutableList<String>,
    private val callback: Callback
) : ItemTouchHelper.Callback() {

    interface Callback {
        fun onOrderChanged()
        fun onDeleteHover(hover: Boolean)
        fun onDeleteZoneVisibility(visible: Boolean)
    }

    private var scrollOffset = 0
    private var deleteLine = Int.MAX_VALUE
    private var overDelete = false
    private var dragging = false

    /** The vertical scroll of the view that holds the grid. */
    fun setScrollOffset(offset: Int) {
        scrollOffset = offset
    }

    /** The screen y past which a dragged cell's bottom edge is over the delete zone. */
    fun setItemHeight(line: Int) {
        deleteLine = line
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.adapterPosition
        if (position < 0 || position >= data.size || data[position].isEmpty()) {
            return makeMovementFlags(0, 0)
        }
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from < 0 || to < 0 || from >= data.size || to >= data.size || data[to].isEmpty()) {
            return false
        }
        Collections.swap(data, from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            dragging = true
            callback.onDeleteZoneVisibility(true)
        }
    }

    override fun onChildDraw(
        c: android.graphics.Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || !isCurrentlyActive) return
        val location = IntArray(2)
        recyclerView.getLocationOnScreen(location)
        val bottom = location[1] + viewHolder.itemView.bottom + dY - scrollOffset
        val over = bottom >= deleteLine
        if (over != overDelete) {
            overDelete = over
            callback.onDeleteHover(over)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (!dragging) return
        dragging = false
        if (overDelete) {
            val position = viewHolder.adapterPosition
            if (position in data.indices && data[position].isNotEmpty()) {
                data.removeAt(position)
                adapter.notifyItemRemoved(position)
            }
            overDelete = false
            callback.onDeleteHover(false)
        }
        callback.onDeleteZoneVisibility(false)
        callback.onOrderChanged()
    }
}
