/*
 * Lists users waiting for a mic link. Items of type micApplyingType get a MicWaitingViewHolder,
 * built with this adapter's showControls flag and callback. Each such holder is bound from the
 * item's liveLinkMicApplying. Other view types are created by UAdapter.
 */
package app.live

import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2 as inflate

/**
 * 连麦等待连接的用户
 *
 * @property showControls Boolean
 * @constructor
 */
class MicApplyingAdapter constructor(private val showControls: Boolean) : UAdapter() {

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is MicWaitingViewHolder -> {
                // A null item or a null liveLinkMicApplying skips bind, so the holder keeps
                // whatever it showed before.
                item?.takeIf { it.liveLinkMicApplying != null }?.let {
                    holder.bind(it.liveLinkMicApplying!!)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        when (viewType) {
            ItemTypeIds.micApplyingType -> return MicWaitingViewHolder(
                parent.inflate(R.layout.item_live_link_mic_applying), showControls, callback
            )
        }
        // Any type other than micApplyingType is left to UAdapter.
        return super.onCreateViewHolder(parent, viewType)
    }
}
