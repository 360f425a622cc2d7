/*
 * Shows contact rows, creating a friend holder for one view type and leaving every other type to
 * UAdapter. Binding pulls the ContactBean out of each row's extra, and the holder gets the
 * adapter's callback.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.contact.friend.ContactFriendViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.charge.ContactBean

class ContactFriendAdapter : UAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewBean = getItem(position)
        // Rows are left unbound when the holder has a different type, when getItem returns null,
        // or when extra is not a ContactBean.
        if (holder is ContactFriendViewHolder && viewBean != null) {
            val item = viewBean.extra
            (item as? ContactBean)?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only ContactViewType.id gets a friend holder, which shares the adapter's
            // listener. Other view types fall through to UAdapter.
            ContactViewType.id -> ContactFriendViewHolder(parent.inflate2(R.layout.item_contact_friend),callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
