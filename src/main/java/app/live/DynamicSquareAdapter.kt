/*
 * Recycler adapter built on UAdapter for dynamic square entries. Items of dynamicSquareType get a
 * DynamicAllSquareViewHolder inflated from item_dynamic_all_square and given the inherited
 * callback, and binding hands that holder the item's extra.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.dy.dyall.DynamicAllSquareViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

class DynamicSquareAdapter : UAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is DynamicAllSquareViewHolder) {
            // Binds only a non-null item whose extra is a DynamicSquareBean; in any other case the
            // holder is left untouched.
            if (item != null) (item.extra as? DynamicSquareBean)?.let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only dynamicSquareType gets the square holder; every other view type is created by UAdapter.
        return if (viewType == ItemTypeIds.dynamicSquareType) {
            DynamicAllSquareViewHolder(parent.inflate2(R.layout.item_dynamic_all_square),
                callback)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }
}
