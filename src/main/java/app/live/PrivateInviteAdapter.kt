/*
 * Lists users for a private invite. Rows with PrivateInviteViewType.id get a
 * LivePrivateInviteListViewHolder that shares this adapter's callback. Each such holder is bound
 * from the item's extra. Every other view type goes to UAdapter.
 */
package app.live

import android.view.ViewGroup
import com.velmenia.live.R
import com.velmenia.live.business.live.video.privite.LivePrivateInviteListViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.UserListBean

class PrivateInviteAdapter : UAdapter() {

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is LivePrivateInviteListViewHolder -> {
                // Binds only when extra is a UserListBean.ContentBean; a null item or any other
                // extra leaves the holder unbound.
                item?.takeIf { (it.extra as? UserListBean.ContentBean) != null }?.let {
                    holder.bind(it.extra as UserListBean.ContentBean)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        when (viewType) {
            // The view type is the value fixed once in PrivateInviteViewType; items must use that same
            // value to get this holder.
            PrivateInviteViewType.id -> return LivePrivateInviteListViewHolder(
                parent.inflate2(R.layout.item_live_private_invite_list_dialog), callback
            )
        }
        // Types other than PrivateInviteViewType.id are created by the base adapter.
        return super.onCreateViewHolder(parent, viewType)
    }
}
