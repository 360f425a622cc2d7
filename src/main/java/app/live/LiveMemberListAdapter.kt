/*
 * An adapter for a live-room member list that builds its own two row types and binds member rows
 * from ContentBean data.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListViewHolder2
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListVipJoinViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.UserListBean

open class LiveMemberListAdapter : UAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // SequentialIds.firstId makes a member row and secondId a VIP-join row, both sharing
        // UAdapter's callback; every other view type is built by UAdapter.
        return when(viewType) {
            SequentialIds.firstId -> LiveMemberListViewHolder2(parent.inflate2(R.layout.item_live_member_list2), callback)
            SequentialIds.secondId -> LiveMemberListVipJoinViewHolder(parent.inflate2(R.layout.item_live_member_vip_join), callback)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Does not call super.onBindViewHolder, so a member row whose data is null or of another type
     * keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Only member rows are bound here, and only when data is a ContentBean. Other holders and
        // data are left unbound.
        if (holder is LiveMemberListViewHolder2 && item != null) {
            val info = item.data as? UserListBean.ContentBean
            info?.let {
                holder.bind(it)
            }
        }
    }
}
