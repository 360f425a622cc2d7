package app.live

import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared state of the paged lists built from UWrapper rows: the counter that hands out view-type
 * ids, and rows registered under a fixed id (such as a marker row for "id_more_loading"), which the
 * data sources use instead of building a row for that id.
 */
object HomeCache {

    /**
     * The next free id. A taker reads it and then advances it by one. It starts at 1, so the
     * default view type 0 of RecyclerView is never handed out.
     */
    var nextId: Int = 1

    private val rows = ConcurrentHashMap<String, UWrapper>()

    /**
     * The row registered under id, or null when none is.
     */
    operator fun get(id: String): UWrapper? = rows[id]

    /**
     * Registers row under its own id, replacing any row registered earlier for that id.
     */
    fun put(row: UWrapper) {
        rows[row.id] = row
    }

    /**
     * Two rows are the same item when id and type match, and show the same content when the rows
     * are equal.
     */
    val itemCallback: DiffUtil.ItemCallback<UWrapper> = object : DiffUtil.ItemCallback<UWrapper>() {
        override fun areItemsTheSame(oldItem: UWrapper, newItem: UWrapper): Boolean =
            oldItem.id == newItem.id && oldItem.type == newItem.type

        override fun areContentsTheSame(oldItem: UWrapper, newItem: UWrapper): Boolean =
            oldItem == newItem
    }
}
