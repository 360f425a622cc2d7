/*
 * Builds and binds rows for the popular list: room cards, a banner strip and an empty placeholder,
 * with any other view type left to UAdapter. Binding picks the data by holder class, a room for
 * PopularViewHolder and banners for PopularBannerViewHolder, and skips binding when the item or
 * that field is null; other holders receive no data here.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.popular.PopularBannerViewHolder
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2

class PopularListAdapter() : UAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vo = getItem(position)
        if (holder is PopularViewHolder) {
            vo?.room?.let {
                // The adapter position is passed along with the room.
                holder.bindItem(it, position)
            }
        } else if (holder is PopularBannerViewHolder) {
            vo?.banners?.let {
                holder.bindItems(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =  when(viewType){
            ItemTypeIds.typePopular-> PopularViewHolder(parent.inflate2(R.layout.item_popular), callback)
            ItemTypeIds.typePopularBanner-> PopularBannerViewHolder(parent.inflate2(R.layout.item_popular_banner), callback)
            ItemTypeIds.typeEmpty-> SimpleViewHolder(parent.inflate2(R.layout.item_home_empty))
            else ->super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }
}
