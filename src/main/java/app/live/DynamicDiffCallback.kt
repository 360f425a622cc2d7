package app.live

import androidx.recyclerview.widget.DiffUtil
import com.velmenia.live.business.home.dynamic.redux.ItemType

/**
 * Diff rules of the moments lists, and the fixed rows that the view models put in their id lists
 * as marker ids ("id_empty", "id_error", "id_more_loading", "id_no_more", "id_no_more_comment").
 */
object DynamicDiffCallback {

    private val markers: Map<String, DynammicUWrapper> = listOf(
            DynammicUWrapper(type = ItemType.EmptyPlaceHolder, id = "id_empty"),
            DynammicUWrapper(type = ItemType.ErrorPlaceHolder, id = "id_error"),
            DynammicUWrapper(type = ItemType.RetryPlaceHolder, id = "id_retry"),
            DynammicUWrapper(type = ItemType.LoadingPlaceHolder, id = "id_more_loading"),
            DynammicUWrapper(type = ItemType.NoMorePlaceHolder, id = "id_no_more"),
            DynammicUWrapper(type = ItemType.NoMoreCommentHolder, id = "id_no_more_comment")
    ).associateBy { it.id }

    /** The marker row for a marker id, or null when the id names a data item. */
    fun findWrapper(id: String): DynammicUWrapper? = markers[id]

    fun create(): DiffUtil.ItemCallback<DynammicUWrapper> = object : DiffUtil.ItemCallback<DynammicUWrapper>() {
        override fun areItemsTheSame(oldItem: DynammicUWrapper, newItem: DynammicUWrapper): Boolean =
                oldItem.type == newItem.type && oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: DynammicUWrapper, newItem: DynammicUWrapper): Boolean =
                oldItem == newItem
    }
}
