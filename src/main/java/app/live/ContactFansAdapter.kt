/*
 * Binds the contact-fans list: view type ContactViewType.id inflates item_contact_fans into a
 * ContactFansViewHolder that shares the adapter's callback, and every other type is left to
 * UAdapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.contact.fan.ContactFansViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.charge.ContactBean

class ContactFansAdapter : UAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // A row is bound only when the holder is a ContactFansViewHolder and the item's extra is a
        // ContactBean; any other pairing leaves the holder untouched.
        if (holder is ContactFansViewHolder && item != null) {
            (item.extra as? ContactBean)?.let {
                holder.bind(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ContactViewType.id -> {
                ContactFansViewHolder(parent.inflate2(R.layout.item_contact_fans), callback)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }
}
