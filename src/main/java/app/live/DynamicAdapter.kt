/*
 * Adds three view types to UAdapter: a new-message hint, a row of live tags and a square item.
 * onCreateViewHolder picks the holder for a view type. onBindViewHolder then casts the item's
 * extra to the data that holder expects, so a holder is only filled when its item's extra has the
 * matching type.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.dy.dyfollow.DynamicFollowSquareViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.dynamic.DynamicSquareBean

class DynamicAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem may give null, and a null item or an extra of another type leaves the holder as
        // it was.
        val nextValue = getItem(position)
        // Holders not matched below, including those UAdapter creates, get no binding here. The
        // list cast checks only List, because the element type is erased at run time.
        when (holder) {
            is LiveTagsViewHolder -> {
                (nextValue?.extra as? MutableList<LiveListPageBean.LiveItemPageBean>)?.let { holder.setLives(it) }
            }
            is DynamicFollowSquareViewHolder -> {
                (nextValue?.extra as? DynamicSquareBean)?.let { holder.bind(it) }
            }
            is NewMessageViewHolder -> {
                (nextValue?.extra as? Int)?.let { holder.showNewMessageHint(it) }
            }
            else -> {
            }
        }
    }

    /**
     * followNewMessageType is the new-message hint, followLivesType the live tags row and
     * followSquareType a square item.
     * Any other view type falls back to UAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        // Every holder receives the callback inherited from UAdapter.
        ItemTypeIds.followNewMessageType -> NewMessageViewHolder(parent.inflate2(R.layout.item_dynamic_new_message), callback)
        ItemTypeIds.followLivesType -> LiveTagsViewHolder(parent.inflate2(R.layout.item_dynamic_follow_live_root), callback)
        ItemTypeIds.followSquareType -> DynamicFollowSquareViewHolder(parent.inflate2(R.layout.item_dynamic_follow_square), callback)
        else -> super.onCreateViewHolder(parent, viewType)
    }
}
