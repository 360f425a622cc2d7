/*
 * Creates and fills home-list rows: the view type picks a layout and holder, and binding passes
 * each item's room or banners to the matching holder type.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.party.PartyViewHolder
import com.velmenia.live.business.home.popular.PopularBannerViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2

class HomeListAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A null item, room or banner list leaves the holder unbound, and holder types not listed
        // here get no binding at all.
        when (holder) {
            is PartyViewHolder -> item?.room?.let { holder.bind(it, position) }
            is PopularBannerViewHolder -> item?.banners?.let { holder.bindItems(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.partyType -> PartyViewHolder(parent.inflate2(R.layout.item_party), callback)
            ItemTypeIds.bannerType -> PopularBannerViewHolder(parent.inflate2(R.layout.item_popular_banner), callback)
            // The empty row gets a plain holder with no callback, since nothing is bound to it.
            ItemTypeIds.emptyType -> SimpleViewHolder(parent.inflate2(R.layout.item_home_empty))
            else -> {
                // Any other view type falls back to the base adapter's holder creation.
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }
}
