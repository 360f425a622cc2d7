package app.live

/**
 * An adapter whose items can be reordered by dragging and removed by swiping (driven by
 * PhotoTouchCallback).
 */
interface ItemTouchAdapter {
    /** Moves the item at fromPosition to toPosition; true when the move was made. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** Removes the item swiped away at position. */
    fun onItemDismiss(position: Int)
}
