/*
 * A paged list adapter base that turns each DynammicUWrapper's type into a view type and builds
 * the shared placeholder rows (empty, error, loading, no-more-comment), with any other type
 * getting a bare View in a DefaultViewHolder. Concrete subclasses extend it. Item events leave
 * through callback. The callback looks up listener only when it runs, so holders can capture
 * callback before setListener is called, and a later setListener still takes effect.
 */
package com.velmenia.live.business.home.dynamic.redux

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.live.DefaultViewHolder
import androidx.paging.PagedListAdapter as DiffListAdapter
import app.live.DynamicDiffCallback
import app.live.DynammicUWrapper
import app.live.EmptyViewHolder
import app.live.SimpleViewHolder as ErrorViewHolder
import app.live.LayoutParamsFactory
import app.live.LoadingViewHolder
import app.live.NewMessageViewHolder
import app.live.NoMoreCommentViewHolder
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2

abstract class DynamicUAdapter: DiffListAdapter<DynammicUWrapper, RecyclerView.ViewHolder>(DynamicDiffCallback.create()) {

    // Forwards item events to the listener, if one is set
    val callback: (String, Any?) -> Unit = { item, data ->
        listener?.invoke(item, data)
    }
    /**
     * When this is null, callback drops every event without error.
     */
    private var listener: ((String, Any?) -> Unit)? = null

    fun setListener(listener: ((String, Any?) -> Unit)?) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // PagedListAdapter returns null for a position whose page is not loaded yet, so such rows
        // fall back to ItemType.Unknown.
        val type = getItem(position)?.type ?: ItemType.Unknown
        return type.value
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows take the full width of a staggered grid
        when (holder) {
            is EmptyViewHolder,
            is ErrorViewHolder,
            is LoadingViewHolder,
            is NewMessageViewHolder -> holder.itemView.layoutParams.apply {
                // Only staggered grid params have isFullSpan, so other layout managers leave these
                // rows as they are.
                if (this is StaggeredGridLayoutManager.LayoutParams) this.isFullSpan = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types not matched here get an empty View whose layout params come from
        // LayoutParamsFactory with 0 and 0.
        return when(viewType) {
            ItemType.EmptyPlaceHolder.value -> EmptyViewHolder(parent.inflate2(R.layout.layout_recycler_empty))

            ItemType.ErrorPlaceHolder.value -> ErrorViewHolder(parent.inflate2(R.layout.layout_recycler_error))

            ItemType.LoadingPlaceHolder.value -> LoadingViewHolder(parent.inflate2(R.layout.layout_recycler_loading))

            ItemType.NoMoreCommentHolder.value -> NoMoreCommentViewHolder(parent.inflate2(R.layout.layout_recycler_dynamic_no_more_comment))

            else -> DefaultViewHolder(View(parent.context).apply { layoutParams = LayoutParamsFactory.viewGroupParams(0, 0) })
        }
    }
}
