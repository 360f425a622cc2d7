/*
 * Abstract paged adapter over UWrapper items, diffed with HomeCache.itemCallback. It builds the
 * shared empty, error and loading rows itself and leaves binding to subclasses. Rows report events
 * through the fixed callback property. That property forwards each event to whichever listener
 * setListener last installed, so holders can keep one callback while the listener changes.
 */
package com.velmenia.live.core.redux

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.inflate2
import app.live.DefaultViewHolder
import app.live.HomeCache
import app.live.LayoutParamsFactory
import app.live.SimpleViewHolder
import app.live.LoadingViewHolder
import app.live.UWrapper
import app.live.ItemTypeIds
import app.live.nextItemTypeId
import androidx.paging.PagedListAdapter

abstract class UAdapter : PagedListAdapter<UWrapper, RecyclerView.ViewHolder>(
    HomeCache.itemCallback
) {

    private var listener: ((String, Any?) -> Unit)? = null

    // Forwards item events to whatever listener is currently set
    val callback: (String, Any?) -> Unit = { item, data ->
        listener?.invoke(item, data)
    }

    override fun getItemViewType(position: Int): Int {
        // A null item takes the next free id (read, not taken) instead of a type of its own.
        return getItem(position)?.type ?: nextItemTypeId
    }


    /**
     * Any view type other than the three shared ones gets a DefaultViewHolder around a plain View
     * sized 0 by 0, so that row takes no space.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.typeId1 -> {
                SimpleViewHolder(parent.inflate2(R.layout.layout_recycler_empty))
            }
            ItemTypeIds.typeId2 -> {
                SimpleViewHolder(parent.inflate2(R.layout.layout_recycler_error))
            }
            ItemTypeIds.typeId3 -> {
                LoadingViewHolder(parent.inflate2(R.layout.layout_recycler_loading))
            }
            else -> {
                DefaultViewHolder(View(parent.context).apply {
                    layoutParams = LayoutParamsFactory.viewGroupParams(0, 0)
                })
            }
        }
    }

    /**
     * Null drops later events, and callback itself stays the same object.
     */
    fun setListener(listener: ((String, Any?) -> Unit)?) {
        this.listener = listener
    }

}
