/*
 * Shows PK history rows, season rows and an empty placeholder in one list, built on UAdapter.
 * onCreateViewHolder picks the layout and holder from the view type and falls back to UAdapter for
 * other types. onBindViewHolder fills each holder from the matching field of the item.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2 as inflate

class LivePKHistoryAdapter: UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is PkHistoryViewHolder) {
            // A null item or a null field leaves the holder unbound. The empty-state holder needs
            // no binding at all.
            item?.livePKHistoryInfo?.let { holder.bind(it) }
        } else if (holder is PkSeasonViewHolder) {
            item?.livePKSeasonInfo?.let { holder.bindSeason(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.pkHistoryType -> PkHistoryViewHolder(parent.inflate(R.layout.item_live_pk_history))
            ItemTypeIds.pkSeasonType -> PkSeasonViewHolder(parent.inflate(R.layout.item_live_pk_history_season))
            ItemTypeIds.emptyType -> SimpleViewHolder(parent.inflate(R.layout.item_live_pk_history_empty))
            else -> super.onCreateViewHolder(parent,viewType)
        }
    }

}
