package app.live

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.follow.viewmodels.FollowOfflineViewHolder
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2

/**
 * The follow tab's rows as HomePageDataSource builds them: the live part's header with its count,
 * followed rooms that are live, the empty row of the live part, then the offline part's header
 * with its count and the followed streamers that are offline. Other row types fall back to
 * UAdapter's holders.
 */
class FollowAdapter : UAdapter() {

    /**
     * Passing null drops item events until a listener is set again.
     */
    fun setEventListener(listener: ((String, Any?) -> Unit)?) {
        setListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.roomThirdType -> PopularViewHolder(parent.inflate2(R.layout.item_popular), callback)
            ItemTypeIds.streamerType -> FollowOfflineViewHolder(parent.inflate2(R.layout.item_follow_offline), callback)
            ItemTypeIds.blankNinthType -> SimpleViewHolder(parent.inflate2(R.layout.item_home_empty))
            ItemTypeIds.intArgType, ItemTypeIds.intArgSecondType -> SimpleViewHolder(parent.inflate2(R.layout.item_follow_header))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // A row whose data is missing leaves the holder as it was.
        when (holder) {
            is PopularViewHolder -> item?.room?.let { holder.bindItem(it, position) }
            is FollowOfflineViewHolder -> item?.streamer?.let { holder.bind(it) }
            is SimpleViewHolder -> (item?.getTypedValue() as? Int)?.let { count ->
                val word = if (item.type == ItemTypeIds.intArgType) R.string.follow_live_header else R.string.follow_offline_header
                (holder.itemView as TextView).text = holder.itemView.context.getString(word, count)
            }
        }
    }
}
