package app.live

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * An ItemTouchHelper driven by the given callback; attach puts it on a RecyclerView.
 */
class ItemDragHelper(callback: ItemTouchHelper.Callback) : ItemTouchHelper(callback) {

    fun attach(recyclerView: RecyclerView) {
        attachToRecyclerView(recyclerView)
    }
}
