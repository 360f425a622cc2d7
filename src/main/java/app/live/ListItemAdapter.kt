/*
 * Abstract RecyclerView adapter base with an item type parameter T, left for subclasses to fill
 * in.
 */
package app.live

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the [RecyclerView] widget.
 */
abstract class ListItemAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        throw NullPointerException()
    }

    companion object
}
