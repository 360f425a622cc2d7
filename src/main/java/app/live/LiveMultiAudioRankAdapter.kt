package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.rank.LiveMultiAudioRankViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.live.multiaudio.RankInfo

/**
 * Rank list of a room: a podium row for the top three (ItemTypeIds.rankTop3Type) followed by one
 * row per further rank (ItemTypeIds.rankType); other row types fall back to UAdapter's. Row
 * clicks reach the listener as ("adapter_item_clicked", RankInfo).
 */
class LiveMultiAudioRankAdapter : UAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.rankTop3Type -> RankViewHolder(parent.inflate2(R.layout.item_live_multi_audio_rank_top), callback)
            ItemTypeIds.rankType -> LiveMultiAudioRankViewHolder(parent.inflate2(R.layout.item_live_multi_audio_rank), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when (holder) {
            is RankViewHolder -> holder.bindRanks(item.liveMultiAudioRankTop3 ?: emptyList())
            is LiveMultiAudioRankViewHolder -> item.liveMultiAudioRank?.let { holder.bind(it, position) }
        }
    }
}
