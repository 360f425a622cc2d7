/*
 * Supplies contact rows to a UAdapter list. onCreateViewHolder builds a ContactFriendViewHolder
 * for ContactViewType.id and leaves every other view type to the parent. onBindViewHolder gives
 * that holder the item's ContactBean extra. setFollowEnabled only writes a shared flag and holds
 * no adapter state.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.contact.follow.ContactFriendViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.charge.ContactBean

class ContactAdapter : UAdapter() {

    fun setFollowEnabled(enabled: Boolean) {
        // Writes a global flag, so it changes every reader of LiveRemindSwitchFlag.enabled, not just this
        // adapter.
        LiveRemindSwitchFlag.enabled = enabled
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.let {
            // A holder of another type, or an item whose extra is null or is not a ContactBean, is
            // skipped here without binding.
            if (holder is ContactFriendViewHolder && it.extra != null) {
                (it.extra as? ContactBean)?.let { contact ->
                    holder.bind(contact)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ContactViewType.id -> ContactFriendViewHolder(parent.inflate2(R.layout.item_contact_follow), callback)
            else -> return super.onCreateViewHolder(parent, viewType)
        }
    }
}
