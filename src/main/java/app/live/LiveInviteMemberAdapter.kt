package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.invite.LiveInviteMemberViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.charge.ContactBean

class LiveInviteMemberAdapter : UAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Binds only a non-null item whose data is a ContactBean; otherwise the holder is left
        // untouched.
        if (holder is LiveInviteMemberViewHolder) {
            if (item != null) (item.data as? ContactBean)?.let { holder.bind(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only InviteMemberViewType.id gets the member holder; other types fall back to UAdapter.
        return if (viewType == InviteMemberViewType.id) {
            LiveInviteMemberViewHolder(parent.inflate2(R.layout.item_live_invite_member),
                callback)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }
}
