/*
 * Builds PK invite rows. pkInviteType rows get a PkInviteViewHolder over a bare View, and other
 * view types come from UAdapter; setCallback passes the callback on to UAdapter's setListener.
 */
package app.live

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo

/**
 * PK invite list: invite rows go to PkInviteViewHolder, the rest to UAdapter.
 */
class LivePKInviteAdapter : UAdapter() {

    fun setCallback(callback: (String, Any?) -> Unit) = setListener(callback)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ItemTypeIds.pkInviteType -> PkInviteViewHolder(View(parent.context), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = getItem(position)?.livePKInviteInfo
        // Binds only a PkInviteViewHolder whose row carries a LivePKInviteInfo; other holders are
        // left as they are here.
        if (holder is PkInviteViewHolder && info is LivePKInviteInfo) holder.bind(info)
    }
}
