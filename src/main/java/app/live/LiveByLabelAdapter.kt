/*
 * Adapter that shows room rows with PopularViewHolder and label rows with LiveLabelViewHolder,
 * picking the holder by view type and binding from the item wrapper. Unknown view types go to
 * UAdapter, and other holders are left unbound.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.utils.extensions.inflate2

class LiveByLabelAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = getItem(position)

        when (holder) {
            is PopularViewHolder -> if (wrapper != null) {
                val room = wrapper.room
                if (room != null) {
                    // A null wrapper or room leaves the room row unbound.
                    holder.bindItem(room, position)
                }
            }
            is LiveLabelViewHolder -> {
                // Label rows skip binding when the wrapper or its label list is null.
                val labels = wrapper?.liveLabels
                if (labels != null) {
                    holder.updateLabels(labels)
                }
            }
            else -> Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.HOTROOM -> PopularViewHolder(parent.inflate2(R.layout.item_popular), callback)
            ItemTypeIds.LIVE_LABEL -> LiveLabelViewHolder(parent.inflate2(R.layout.item_live_by_label_recommend), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
