/*
 * Adapter that builds one of five explore row holders from the view type and binds data from the
 * item wrapper. Room rows get the room and position, country rows the country list, and label rows
 * the label list. The two header holders have no branch in bind, so they receive nothing there.
 * Unknown types go to UAdapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.explore.viewholders.ExploreCountryViewHolder
import com.velmenia.live.business.home.explore.viewholders.ExploreViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2

class ExploreAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem may return null, so every branch checks before binding. With no data, a recycled
        // holder keeps whatever it last showed.
        val wrapper = getItem(position)
        when (holder) {
            is ExploreViewHolder -> if (wrapper != null) {
                val room = wrapper.room
                if (room != null) {
                    holder.bind(room, position)
                }
            }
            is ExploreCountryViewHolder -> {
                // Here a null wrapper is tolerated through the safe call. The row stays unbound if
                // the wrapper or its countries are null.
                val list = wrapper?.countries
                if (list != null) {
                    holder.bindCountries(list)
                }
            }
            is ExploreLabelViewHolder -> if (wrapper != null) {
                val labels = wrapper.liveLabels
                if (labels != null) {
                    holder.setLabelInfos(labels)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.EXPLORE_ROOM -> ExploreViewHolder(parent.inflate2(R.layout.item_explore), callback)
            ItemTypeIds.EXPLORE_HOT_HEADER -> ContainerViewHolder2(parent.inflate2(R.layout.item_explore_header))
            ItemTypeIds.EXPLORE_MORE_HEADER -> ExploreMoreViewHolder(parent.inflate2(R.layout.item_explore_country_header), callback)
            ItemTypeIds.EXPLORE_COUNTRY -> ExploreCountryViewHolder(parent.inflate2(R.layout.item_explore_country), callback)
            ItemTypeIds.EXPLORE_LABEL_HEADER -> ExploreLabelViewHolder(parent.inflate2(R.layout.item_explore_label_root), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
