package app.live

import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.dy.dynearby.NearByListViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.dynamic.NearByBean

class NearByAdapter : UAdapter() {

    /**
     * Only binds a NearByListViewHolder whose item data is a NearByBean. Other items are left
     * unbound.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val anyItem = getItem(position)
        if (holder is NearByListViewHolder && anyItem != null) {
            val nearByBean = anyItem.data as? NearByBean
            nearByBean?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Only the nearByType rows are inflated here. All other view types are created by UAdapter.
        return when (viewType) {
            ItemTypeIds.nearByType -> {
                NearByListViewHolder(parent.inflate2(R.layout.item_fragment_nearby), callback)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

}
