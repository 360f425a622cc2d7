package app.live

/**
 * A view holder told when a drag picks it up and when the drag lets it go.
 */
interface ItemTouchViewHolder {
    fun onItemSelected()

    fun onItemClear()
}
