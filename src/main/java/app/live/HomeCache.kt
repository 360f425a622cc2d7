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
     * The marker rows the list reducers put in their id lists: empty, error and loading rows take
     * the base adapter's empty, error and loading types; the end-of-list marker takes a type no
     * adapter creates, so it shows as a blank row. Built on first lookup, once ItemTypeIds (which
     * takes its ids from nextId) is ready.
     */
    private val markers: Map<String, UWrapper> by lazy {
        listOf(
            UWrapper(ItemTypeIds.blankType, "id_empty"),
            UWrapper(ItemTypeIds.blankSecondType, "id_error"),
            UWrapper(ItemTypeIds.blankThirdType, "id_more_loading"),
            UWrapper(ItemTypeIds.blankFourthType, "id_no_more")
        ).associateBy { it.id }
    }

    /**
     * The row registered under id, else the marker row for id, or null when neither is.
     */
    operator fun get(id: String): UWrapper? = rows[id] ?: markers[id]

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
